package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.adjust.sdk.Adjust (the Adjust SDK is not served here). Only the members the app
 * calls. Nothing is sent: each call is recorded in memory ("onCreate production", "onResume",
 * "onPause"), for a test to read (recordedCalls) and clear (clearRecorded).
 */
public final class Adjust {

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static volatile AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        calls.add("onCreate " + adjustConfig.getEnvironment());
    }

    public static void onResume() {
        calls.add("onResume");
    }

    public static void onPause() {
        calls.add("onPause");
    }

    // ---- for tests ----

    public static AdjustConfig config() {
        return config;
    }

    public static List<String> recordedCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clearRecorded() {
        calls.clear();
    }
}
