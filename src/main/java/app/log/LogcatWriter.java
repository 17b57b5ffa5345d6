/*
 * Writes a LogEvent to the Android system log. It first drops the event when its level is below
 * Logger's shared minimum level. It then picks the Log method matching the level and passes the
 * throwable only when one is present.
 */
package app.log;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

public final class LogcatWriter {
    public void writeEvent(LogEvent log) {
        Intrinsics.checkNotNullParameter( log, "log" );
        // compareTo follows declaration order: with the minimum at WARN, a DEBUG event gives
        // WARN.compareTo(DEBUG) = 3 - 1 = 2 > 0 and is dropped, while WARN and ERROR events pass.
        if ( Logger.getMinLevel().compareTo( log.getLevel() ) > 0) {  return; }
        // Each level and throwable state matches exactly one branch; an OFF-level event passes the
        // filter but matches none, so nothing is written.
        if ( log.getLevel() == LogLevel.VERBOSE && log.getThrowable() == null) {
            Log.v( log.getTag(), log.getMessage() );
        } else if ( log.getLevel() == LogLevel.VERBOSE && log.getThrowable() != null) {
            Log.v( log.getTag(), log.getMessage(), log.getThrowable() );
        } else if (log.getLevel() == LogLevel.DEBUG && log.getThrowable() == null) {
            Log.d( log.getTag(), log.getMessage() );
        } else if (log.getLevel() == LogLevel.DEBUG && log.getThrowable() != null) {
            Log.d( log.getTag(), log.getMessage(), log.getThrowable() );
        } else if (log.getLevel() == LogLevel.INFO && log.getThrowable() == null) {
            Log.i( log.getTag(), log.getMessage() );
        } else if (log.getLevel() == LogLevel.INFO && log.getThrowable() != null) {
            Log.i( log.getTag(), log.getMessage(), log.getThrowable() );
        } else if (log.getLevel() == LogLevel.WARN && log.getThrowable() == null) {
            Log.w( log.getTag(), log.getMessage() );
        } else if (log.getLevel() == LogLevel.WARN && log.getThrowable() != null) {
            Log.w( log.getTag(), log.getMessage(), log.getThrowable() );
        } else if (log.getLevel() == LogLevel.ERROR && log.getThrowable() == null) {
            Log.e( log.getTag(), log.getMessage() );
        } else if (log.getLevel() == LogLevel.ERROR && log.getThrowable() != null) {
            Log.e( log.getTag(), log.getMessage(), log.getThrowable() );
        }
    }
}
