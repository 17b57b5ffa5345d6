package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Messaging is not served here):
 * a received push with its data payload. A test builds one with the Builder, as the real SDK's
 * Builder does, and hands it to the service's onMessageReceived.
 */
public final class RemoteMessage {

    private final String to;
    private final Map<String, String> data;

    private RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The data payload; empty for a message that has none. */
    public Map<String, String> getData() {
        return data;
    }

    public String getTo() {
        return to;
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> values) {
            data.clear();
            data.putAll(values);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
