package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (the Firebase Analytics SDK is not
 * served here). Only the members the app calls. Nothing is sent anywhere: each call is recorded in
 * memory, where a test reads it (recordedEvents, userId, userProperties) and clears it (clearRecorded).
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";

        private Event() {
        }
    }

    public static final class Param {
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";

        private Param() {
        }
    }

    /** One logEvent call: the event name and a copy of its parameters (null if none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + (params == null ? "" : " " + params);
        }
    }

    private static final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());
    private static volatile String userId;
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** A null id clears it. */
    public void setUserId(String id) {
        userId = id;
    }

    /** A null value clears the property. */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    // ---- for tests: what was recorded ----

    public static List<LoggedEvent> recordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static String userId() {
        return userId;
    }

    public static Map<String, String> userProperties() {
        synchronized (userProperties) {
            return new HashMap<>(userProperties);
        }
    }

    public static void clearRecorded() {
        events.clear();
        userProperties.clear();
        userId = null;
    }
}
