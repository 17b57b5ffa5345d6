package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Messaging is not served
 * here). getToken() answers with this installation's registration token: the system property
 * "firebase.messaging.token" when set, else a random token made once per process.
 */
public final class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** A completed task; its listeners run on the main thread, as the SDK's do. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            String configured = System.getProperty("firebase.messaging.token");
            token = configured != null && !configured.isEmpty()
                    ? configured : UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }
}
