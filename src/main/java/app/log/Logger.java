/*
 * Static logging front end: each level method checks the message, wraps the arguments in a
 * LogEvent and passes it to every registered writer, which applies the shared minimum level
 * itself. The writer list holds one LogcatWriter and the minimum level starts at WARN.
 * Five-argument overloads can drop the throwable before delegating, and flush flushes writers that
 * implement Flushable.
 */
package app.log;

import kotlin.jvm.internal.Intrinsics;

import java.io.Flushable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

public final class Logger {
    public final static Logger INSTANCE = new Logger();

    /**
     * Built once; dispatch casts each entry to LogcatWriter, so every entry must be one.
     */
    private static final List writers = CollectionsKt.listOf(new LogcatWriter());

    /**
     * Defaults to WARN, so LogcatWriter discards VERBOSE, DEBUG and INFO events.
     */
    private static LogLevel minLevel = LogLevel.WARN;

    public static final LogLevel getMinLevel() { return minLevel; }

    private Logger(){}

    /**
     * When mask has the 4 bit set, t becomes null before delegating; other bits and the last
     * argument are ignored. Example: mask 4 or 6 drops t, mask 2 keeps it.
     */
    public static void debug( String tag, String message, Throwable t, int mask, Object v ){
        if( (mask & 4) != 0 ) { t = null; }
        debug( tag, message, t );
    };

    public static void info( String tag, String message, Throwable t, int mask, Object v ){
        if( (mask & 4) != 0 ) { t = null; }
        info( tag, message, t );
    };

    public static void warn( String tag, String message, Throwable t, int mask, Object v ){
        if( (mask & 4) != 0 ) { t = null; }
        warn( tag, message, t );
    };

    public static void error( String tag, String message, Throwable t, int mask, Object v ){
        if( (mask & 4) != 0 ) { t = null; }
        error( tag, message, t );
    };

    public static void verbose( String tag, String message, Throwable t, int mask, Object v ){
        if( (mask & 4) != 0 ) { t = null; }
        verbose( tag, message, t );
    };

    /**
     * One event per call; the same object goes to each writer in list order.
     */
    private void dispatch( LogLevel level, String tag, String message, Throwable ex ){
        LogEvent event = new LogEvent( level, tag, message, ex );
        for(Object writer : writers){
            ((LogcatWriter) writer).writeEvent( event );
        }
    }

    public static final void debug( String tag, String message, Throwable t ){
        Intrinsics.checkNotNullParameter( message, "message" );
        INSTANCE.dispatch( LogLevel.DEBUG, tag, message, t );
    }

    public static final void info( String tag, String message, Throwable t ){
        Intrinsics.checkNotNullParameter( message, "message" );
        INSTANCE.dispatch( LogLevel.INFO, tag, message, t );
    }

    public static final void warn( String tag, String message, Throwable t ){
        Intrinsics.checkNotNullParameter( message, "message" );
        INSTANCE.dispatch( LogLevel.WARN, tag, message, t );
    }

    public static final void error( String tag, String message, Throwable t ){
        Intrinsics.checkNotNullParameter( message, "message" );
        INSTANCE.dispatch( LogLevel.ERROR, tag, message, t );
    }

    public static final void verbose( String tag, String message, Throwable t ){
        Intrinsics.checkNotNullParameter( message, "message" );
        INSTANCE.dispatch( LogLevel.VERBOSE, tag, message, t );
    }

    public final void flush() {
        Iterable writers2 = ( Iterable ) writers;
        List flushables = new ArrayList();
        // Keeps only writers implementing Flushable; LogcatWriter does not, so with the list as
        // built no writer is flushed.
        for( Object element : writers2 ) {
            if(element instanceof Flushable){
                flushables.add( element );
            }
        }

        Iterable flushableWriters = ( Iterable ) flushables;
        for( Object element : flushableWriters ) {
            Flushable writer = (Flushable) element;
            // Any Throwable from one writer's flush is caught and discarded, so the remaining
            // writers are still flushed.
            try {
                Result.Companion resultCompanion = Result.Companion;
                writer.flush();
                Unit unit = Unit.INSTANCE;
            } catch (Throwable throwable) {
                Result.Companion resultCompanion = Result.Companion;
                ResultKt.createFailure( throwable );
            }
        }

    }
}
