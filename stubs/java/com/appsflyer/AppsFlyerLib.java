package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.appsflyer.AppsFlyerLib. The AppsFlyer SDK is served, but it doesn't load under
 * Robolectric (it links the optional install-referrer libraries of device makers, which are not
 * served). Only the members the app calls. Nothing is sent: the events are recorded in memory, where
 * a test reads them (recordedEvents) and clears them (clearRecorded).
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private String customerUserId;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) {
            events.add(eventName + (eventValues == null ? "" : " " + eventValues) + " user=" + customerUserId);
        }
    }

    public static List<String> recordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clearRecorded() {
        events.clear();
    }
}
