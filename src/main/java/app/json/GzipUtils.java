/*
 * Gzip-compresses a string as UTF-8 text and returns the bytes, or null when the input is null or
 * the stream can't be set up. Creating the stream is wrapped in a Kotlin Result, so a failure
 * there gives null instead of an exception. Errors while writing close the writer and are
 * rethrown.
 */
package app.json;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import app.util.CloseableKt;

import kotlin.text.Charsets;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public abstract class GzipUtils {
    public static final byte[] gzipCompress(String payload) throws IOException {
        if (payload == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Object create = null;
        try {
            Result.Companion companion = Result.Companion;
            create = new GZIPOutputStream(baos);
        } catch (Throwable th) {
            Result.Companion companion = Result.Companion;
            create = ResultKt.createFailure(th);
        }
        // A failed Result marks a constructor error; the failure object is mapped to null here so
        // the method returns null.
        GZIPOutputStream it = (GZIPOutputStream) (create instanceof Result.Failure ? null : create);
        if (it == null) {
            return null;
        }
        // Encodes with Charsets.UTF_8, so the decompressing side must use the same
        // charset.
        Writer ow = new BufferedWriter(new OutputStreamWriter(it, Charsets.UTF_8), 8192);
        try {
            ow.write(payload);
            Unit unit = Unit.INSTANCE;
        } catch (Throwable th2) {
            CloseableKt.closeFinally(ow, th2);
            throw th2;
        }
        CloseableKt.closeFinally(ow, null);
        // The buffer is read only after closeFinally has closed the writer chain. A
        // GZIPOutputStream writes its remaining compressed data and trailer when finished, so
        // reading earlier would give an incomplete stream.
        byte[] bytes = baos.toByteArray();
        if (isGzipMagic(bytes)) {

            return bytes;
        }
        return null;
    }

    private static final boolean isGzipMagic(byte[] bytes) {
        // Checks the standard gzip header bytes 0x1F 0x8B. The second byte is written -117 because
        // Java bytes are signed.
        return bytes != null && bytes.length >= 2 && bytes[0] == 31 && bytes[1] == -117;
    }
}
