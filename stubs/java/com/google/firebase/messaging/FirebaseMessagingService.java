package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging is not
 * served here). An android Service whose subclass receives the pushes; with no push service on this
 * machine, a test delivers one by calling onMessageReceived itself.
 */
public abstract class FirebaseMessagingService extends Service {

    /** Called for each push received; the base does nothing, like the SDK's. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is issued; the base does nothing. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
