package app.tracking;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the tracking SDK's tracker (not served here). Page-view, event and user tracker of RunwayChannelApp (sendPageEvent, logJsonEvent,
 * setCustomerId). The tracking service it reports to is not served here, so each call is kept in
 * memory in the order made, with the user set at that time, and written to the debug log. A test
 * reads what was tracked (recorded, getUserId) and clears it (clearRecorded).
 */
public final class IconItem {
    public enum Type { EVENT, PAGE_VIEW, USER }

    /** One tracking call: the event name or page id (the user id for USER), a page title, the values. */
    public static final class Record {
        public final Type type;
        public final String name;
        public final String title;
        public final JSONObject values;
        public final String userId;

        Record(Type type, String name, String title, JSONObject values, String userId) {
            this.type = type;
            this.name = name;
            this.title = title;
            this.values = values;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return type + " " + name + (title == null ? "" : " " + title) + (values == null ? "" : " " + values);
        }
    }

    private static final List<Record> records = Collections.synchronizedList(new ArrayList<>());
    private static volatile String userId;
    private static volatile JSONObject userValues;

    private IconItem() {
    }

    public static void sendEvent(String eventName, JSONObject values) {
        add(new Record(Type.EVENT, eventName, null, values, userId));
    }

    /** values may be null (a page without a web URL). */
    public static void sendPageView(String pageId, String title, JSONObject values) {
        add(new Record(Type.PAGE_VIEW, pageId, title, values, userId));
    }

    /** An empty id is kept as given; later calls carry it. */
    public static void setUser(String id, JSONObject values) {
        userId = id;
        userValues = values;
        add(new Record(Type.USER, id, null, values, id));
    }

    private static void add(Record record) {
        records.add(record);
        Log.d("IconItem", record.toString());
    }

    // ---- for tests: what was tracked ----

    public static List<Record> recorded() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public static String getUserId() {
        return userId;
    }

    public static JSONObject getUserValues() {
        return userValues;
    }

    public static void clearRecorded() {
        records.clear();
        userId = null;
        userValues = null;
    }
}
