/*
 * Receives Firebase push messages and turns their data payload into a single device notification
 * that opens MainActivity. onMessageReceived reads four string fields from the payload (a missing
 * field becomes an empty string, and the send time is reformatted for display) and logs them. It
 * then stores the system NotificationManager in a field that ensureChannel and showNotification
 * both use, makes sure the channel exists, and posts the notification. A message with an empty
 * data map is dropped silently, as is one that arrives when the manager or the configured channel
 * id is unavailable.
 */
package com.dranolix.app.msrc.fcm;

import app.common.DateUtils;
import app.common.Logger;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import app.config.IdRes;
import app.config.StringRes;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranolix.app.msrc.MainActivity;

import java.util.Locale;
import java.util.Map;

/**
 * FCMから通知
 */
public class FcmListenerService extends FirebaseMessagingService {

    /**
     * Reassigned on every message before ensureChannel and showNotification run, and both helpers
     * assume it is non-null.
     */
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> data = message.getData();
        // A message that carries only a notification payload and no data map produces nothing
        // here.
        if (data.isEmpty()) {
            return;
        }

        // RemoteMessageで受信したデータを受け取る
        String noticeId = getNoticeId(data);
        String measurementType = getMeasurementType(data);
        // Already in display form, so the "sended" extra handed to MainActivity is the formatted
        // text rather than the raw payload value.
        String sended = getSentDate(data);
        String getMessage = getMessage(data);
        Logger.debug("PUSH通知",String.format(Locale.US, "noticeId : %s, measurementType : %s, sended : %s, message : %s", noticeId, measurementType, sended, getMessage));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        String channelId = getString(StringRes.notificationChannelId);
        // An empty channel id ends the method before any channel is created or any notification is
        // posted.
        if (channelId.isEmpty()) {
            return;
        }
        ensureChannel(channelId);
        showNotification(channelId, noticeId, measurementType, sended, getMessage);
    }

    /** 受け取ったメッセージのID取得 */
    private String getNoticeId(Map<String, String> data) {
        String noticeId = data.get("notice_id");
        return noticeId == null ? "" : noticeId;
    }

    /** 受け取ったメッセージの対象情報を取得 */
    private String getMeasurementType(Map<String, String> data) {
        String measurementType = data.get("measurement_type");
        return measurementType == null ? "" : measurementType;
    }

    /** 受け取ったメッセージの日時を表示用フォーマットで取得 */
    private String getSentDate(Map<String, String> data) {
        String sended = data.get("sended");
        if (sended == null || sended.isEmpty()) {
            return "";
        }
        // Parsing is done by DateUtils.parseDefault and output uses month/day and 24-hour time;
        // for example, a time parsed as 3 March 14:05 becomes "03/03 14:05".
        return DateUtils.formatDate(DateUtils.parseDefault(sended), "MM/dd HH:mm");
    }

    /** 受け取ったメッセージの内容取得 */
    private String getMessage(Map<String, String> data) {
        String getMessage = data.get("message");
        return getMessage == null ? "" : getMessage;
    }

    /**
     * The channel is created only when the manager has none under this id, so its name and default
     * importance are set only at first creation and later messages reuse it.
     */
    private void ensureChannel(String channelId) {
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel != null) {
            return;
        }
        channel = new NotificationChannel(channelId, getString(StringRes.notificationChannelName), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

    private void showNotification(String channelId, String noticeId, String measurementType, String sended, String getMessage) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notice_id", noticeId);
        intent.putExtra("measurement_type", measurementType);
        intent.putExtra("sended", sended);
        intent.putExtra("message", getMessage);

        // Request code 0 with the same target activity gives the same PendingIntent each time, and
        // FLAG_UPDATE_CURRENT replaces its extras with those of the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final Bitmap bigLargeIcon = BitmapFactory.decodeResource(getResources(), IdRes.notificationLargeIcon);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(IdRes.notificationSmallIcon)
                        .setLargeIcon(bigLargeIcon)
                        .setContentTitle(getString(StringRes.notificationTitle))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getMessage))
                        .setContentText(getMessage)
                        .setTicker("msg:"+getMessage)
                        .setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // The fixed id 1 makes each new message replace the notification currently shown instead
        // of adding another.
        notificationManager.notify(1, builder.build());
    }
}
