/*
 * Keeps logging call sites compiling without side effects; no argument is read, so passing null,
 * including a null Throwable or Exception, does no harm.
 */
package app.common;

// ログ出力は行わず、常に 0 を返す
public abstract class Logger {

    public static int verbose(Object tag, String message) {
        return 0;
    }

    public static int debug(String tag, String message) {
        return 0;
    }

    public static int error(String tag, String message, Throwable tr) {
        return 0;
    }

    public static int error(Exception exception) {
        return 0;
    }
}
