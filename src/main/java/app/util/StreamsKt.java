/*
 * Copies every remaining byte from an input stream to an output stream in fixed-size chunks and
 * returns how many bytes were copied.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamsKt {
    public static final long copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        // Throws on a null stream; the names given here appear in the resulting exception message.
        Intrinsics.checkNotNullParameter(inputStream, "<this>");
        Intrinsics.checkNotNullParameter(outputStream, "out");
        // One array of bufferSize bytes is reused for every read; neither stream is closed here.
        byte[] buffer = new byte[bufferSize];
        long bytesCopied = 0;
        // Stops only when read returns a negative value at end of stream. For 10,000 bytes with a
        // 4096-byte buffer, full reads give 4096, 4096 and 1808, then -1, and the method returns
        // 10000.
        for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
            outputStream.write(buffer, 0, read);
            bytesCopied += read;
        }
        return bytesCopied;
    }
}
