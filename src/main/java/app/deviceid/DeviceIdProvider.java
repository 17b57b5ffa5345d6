package app.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The device's push token, sent as device_token. Once received it is kept in the preferences, so
 * later starts read it at once.
 */
public class DeviceIdProvider {
    private static final String PREFERENCES_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "key_device_id";

    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored token, or "" while none has been received.
     */
    public static String getDeviceId(Context context) {
        String deviceId = getPreferences(context).getString(KEY_DEVICE_ID, "");
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Asks Firebase for the token and stores it. The callback always runs, with "" when no token
     * could be had, so the login waiting on it goes on.
     */
    public static void requestDeviceId(Context context, DeviceIdCallback callback) {
        SharedPreferences preferences = getPreferences(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            String deviceId = task.isSuccessful() ? task.getResult() : null;
            if (deviceId == null) {
                deviceId = "";
            }
            if (!deviceId.isEmpty()) {
                preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
            callback.onDeviceId(deviceId);
        });
    }
}
