/*
 * Closes a Closeable at the end of a use-style block while keeping the block's own exception as
 * the primary one.
 */
package app.util;

import kotlin.ExceptionsKt;

import java.io.Closeable;

public abstract class CloseableKt {
    /**
     * A null closeable does nothing. With no cause, an exception from close propagates. With a
     * cause, an exception from close is added to the cause as suppressed and not thrown.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    ExceptionsKt.addSuppressed(cause, closeException);
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked or not, is rethrown unchanged, without being wrapped.
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows a checked exception from close() without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original object is thrown as is; the RuntimeException
        // return type lets callers write throw.
        throw (T) thrown;
    }
}
