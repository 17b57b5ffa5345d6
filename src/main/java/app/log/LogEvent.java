/*
 * Immutable value holding one log call's level, optional tag, message and optional throwable;
 * Logger builds one per call and hands it to each writer. Level and message are required and a
 * null for either throws; tag and throwable may be null. Equality and hashing cover all four
 * fields.
 */
package app.log;

import kotlin.jvm.internal.Intrinsics;

public final class LogEvent {
    private final LogLevel level;
    private final String tag;
    private final String message;
    private final Throwable throwable;

    public LogEvent( LogLevel level, String tag, String message, Throwable throwable ){
        Intrinsics.checkNotNullParameter( level,"level");
        Intrinsics.checkNotNullParameter( message,"message");
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
    }

    public final LogLevel getLevel() {
        return this.level;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getTag() {
        return this.tag;
    }

    public final Throwable getThrowable() {
        return this.throwable;
    }

    /**
     * Throwables compare through their own equals, so unless a throwable type overrides it, two
     * events match only when they carry the same throwable instance.
     */
    public boolean equals(Object other) {
        if (this == other) { return true; }
        if (!(other instanceof LogEvent)) { return false; }
        LogEvent logEvent = (LogEvent) other;
        if (this.level != logEvent.level) { return false; }
        if (!Intrinsics.areEqual(this.tag, logEvent.tag)) { return false; }
        if (!Intrinsics.areEqual(this.message, logEvent.message)) { return false; }
        if (!Intrinsics.areEqual(this.throwable, logEvent.throwable)) { return false; }
        return  true;
    }

    public int hashCode() {
        int result = this.level.hashCode();
        // A null tag or null throwable hashes as 0, which agrees with equals treating two nulls as
        // equal.
        result = result * 31 + (this.tag == null ? 0 : this.tag.hashCode());
        result = result * 31 + this.message.hashCode();
        result = result * 31 + (this.throwable == null ? 0 : this.throwable.hashCode());
        return result;
    }

    public String toString() {
        return "LogEvent(level=" + this.level + ", tag=" + this.tag + ", message=" + this.message + ", throwable=" + this.throwable + ")";
    }
}
