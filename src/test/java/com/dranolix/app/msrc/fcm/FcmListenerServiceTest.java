/*
 * Builds FcmListenerService with Robolectric and feeds it push messages, checking what reaches
 * NotificationManager and the intent the notification opens. A message without data shows nothing,
 * while one with data shows a single notification, and a later message replaces it. The second
 * test logs in a member, takes the intent saved in the notification's PendingIntent, and opens it
 * twice. The first time it goes to the already running app, and the second time to a newly built
 * MainActivity. Both times the notice's detail screen must appear.
 */
package com.dranolix.app.msrc.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.mypage.NoticeDetailFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunningApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.StubServers;

/** A push data message becomes the notification that reopens MainActivity with its extras. */
@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest {

    @Test
    public void dataMessageShowsANotificationThatOpensMainActivity() {
        // create() runs the service's onCreate, so it is ready for onMessageReceived without being
        // started.
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // a message without data shows nothing
        service.onMessageReceived(new RemoteMessage.Builder("app").build());
        // A message with no data pairs posts no notification.
        assertEquals(0, notifications.size());

        service.onMessageReceived(new RemoteMessage.Builder("app")
                .addData("notice_id", "N0002")
                .addData("measurement_type", "push")
                .addData("sended", "2024-03-15 12:00:00")
                .addData("message", "春のセールを開催中です。")
                .build());
        assertEquals(1, notifications.size());
        // Showing the notification also creates the channel "default_channel", named for notices.
        assertEquals("お知らせ", manager.getNotificationChannel("default_channel").getName().toString());
        // The notification is posted under id 1.
        Notification notification = notifications.getNotification(1);
        assertEquals("新しいお知らせがあります", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("春のセールを開催中です。", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, which is
        // what a tap would send.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("N0002", open.getStringExtra("notice_id"));
        assertEquals("push", open.getStringExtra("measurement_type"));
        // The "sended" value is passed on reformatted, with only the month, day, hour and minute
        // kept.
        assertEquals("03/15 12:00", open.getStringExtra("sended"));
        assertEquals("春のセールを開催中です。", open.getStringExtra("message"));

        // the next message replaces it
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("notice_id", "N0001").addData("message", "アプリをリニューアルしました。").build());
        // Only one notification remains because the new one is posted under the same id 1.
        assertEquals(1, notifications.size());
        assertTrue(shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent().getStringExtra("notice_id").equals("N0001"));
    }

    /**
     * The tapped notification of a member's push opens its notice's screen, with the
     * app running (the login retried on resume hands the notice to the home, which has resumed
     * already) and in a new process started by it (the home takes it after its first load).
     */
    @Test
    @Config(qualifiers = "w411dp-h3000dp")
    public void tappedNotificationOpensItsNotice() {
        RunningApp.servers();
        // The servers are reset, so the member's notices are in their first state for this test.
        StubServers.reset();
        MainActivity main = RunningApp.startAtHome();
        // The member must be logged in for the notice detail to load that member's notice.
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
                .addData("notice_id", "N0003").addData("measurement_type", "push").addData("message", "再入荷のお知らせ").build());
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the intent a tap on the posted notification would deliver.
        Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();

        // open delivers the intent to the app that is already running.
        RunningApp.open(tap);
        RunningApp.waitForScreen(main, NoticeDetailFragment.class);
        assertTrue(RunningApp.visibleTexts(main.getWindow().getDecorView()).contains("お気に入りの商品が再入荷しました。"));

        // start builds a new MainActivity from the same intent, as a process started by the tap
        // would.
        MainActivity started = RunningApp.start(tap);
        RunningApp.waitForScreen(started, NoticeDetailFragment.class);
        assertTrue(RunningApp.visibleTexts(started.getWindow().getDecorView()).contains("お気に入りの商品が再入荷しました。"));
    }
}
