package app.json;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import app.util.Closeables;

import app.text.Encodings;

import app.core.Outcome;
import app.core.Outcomes;
import app.core.PointViewHolder;

public abstract class GzipUtils {
    /**
     * Returns null for null input, when the gzip stream cannot be created, or when the output
     * lacks the gzip header.
     */
    public static final byte[] gzipCompress(String payload) throws IOException {
        if (payload == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Object create = null;
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            create = new GZIPOutputStream(baos);
            create = Outcome.of(create);
        } catch (Throwable th) {
            Outcome.Companion companion = Outcome.COMPANION;
            create = Outcome.of(Outcomes.failure(th));
        }
        GZIPOutputStream it = (GZIPOutputStream) (Outcome.isFailure(create) ? null : create);
        if (it == null) {
            return null;
        }
        // Encodes with Encodings.DEFAULT_CHARSET, so the decompressing side must use the same
        // charset.
        Writer ow = new BufferedWriter(new OutputStreamWriter(it, Encodings.DEFAULT_CHARSET), 8192);
        try {
            ow.write(payload);
            PointViewHolder unit = PointViewHolder.INSTANCE;
        } catch (Throwable th2) {
            // Closes the writer on failure and then rethrows the original error.
            Closeables.closeFinally(ow, th2);
            throw th2;
        }
        // Closing finishes the gzip stream and writes its trailer, so it must happen before
        // toByteArray.
        Closeables.closeFinally(ow, null);
        byte[] bytes = baos.toByteArray();
        if (isGzipMagic(bytes)) {

            return bytes;
        }
        return null;
    }

    private static final boolean isGzipMagic(byte[] bytes) {
        // Checks the gzip magic bytes 0x1F 0x8B. 0x8B reads as -117 in a signed Java byte.
        return bytes != null && bytes.length >= 2 && bytes[0] == 31 && bytes[1] == -117;
    }
}
