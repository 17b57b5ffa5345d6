package com.dranolix.app.msrc;

import android.os.SystemClock;

import app.common.Logger;

import java.util.Locale;

/**
 * Measures how long the main screen is in use: the session starts at create(), and each stop()
 * logs the time since then.
 */
public class SessionTracker {
    private final long startedAt;

    private SessionTracker(long startedAt) {
        this.startedAt = startedAt;
    }

    public static SessionTracker create() {
        return new SessionTracker(SystemClock.elapsedRealtime());
    }

    public void stop() {
        long elapsed = SystemClock.elapsedRealtime() - startedAt;
        Logger.debug("SessionTracker", String.format(Locale.US, "session %d ms", elapsed));
    }
}
