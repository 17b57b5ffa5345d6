/*
 * Tests intents that reach an already running MainActivity: deep links, payment result links and
 * push opens. deliver replays the system's pause, new intent and resume on the activity through
 * hidden Activity methods, and link builds the VIEW intents. The checks read the screen,
 * DeepLinkHolder, the activities the app starts, and the events recorded by the analytics classes.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import app.device.DeepLinkHolder;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.server.StubServers;

/** Links and push opens that reach the running app (MainActivity, singleTask). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class LaunchIntentTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        // StubServers.reset comes after RunningApp.servers here, the same order
        // GamificationActivityTest uses.
        StubServers.reset();
    }

    /** What the system does with an intent for the running singleTask activity: pause, new intent, resume. */
    static void deliver(MainActivity main, Intent intent) {
        // performPause and performResume are not public on Activity, so they are called by
        // reflection. The resume's false and "newIntent" arguments are passed as the method's own
        // parameters.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "newIntent"));
    }

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void deepLinkIsHeldAndOpensItsPage() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // the manifest gives rcapp: links to MainActivity
        assertEquals(MainActivity.class.getName(), main.getPackageManager()
                .resolveActivity(link("rcapp://ap/item/i/m/M0100000004"), 0).activityInfo.name);

        deliver(main, link("rcapp://ap/item/i/m/M0100000004"));
        // The home's RANKING heading disappearing, together with the product's name appearing,
        // shows that the product page has replaced the home.
        RunningApp.waitFor("the product page", () -> RunningApp.find(root, "RANKING") == null
                && RunningApp.find(root, "プリーツスカート") != null);
        // Once the link's page is open, the held link is cleared, so it is not opened a second
        // time.
        assertNull(DeepLinkHolder.getInstance().getUrl());
    }

    @Test
    public void paymentLinksShowTheirResultAndReturnToTheStart() {
        MainActivity main = RunningApp.startAtHome();
        deliver(main, link("rcapp://payment.paypay.cancel"));
        // A payment link makes MainActivity finish and start PaymentResultActivity, whose texts
        // depend on the link's host.
        assertTrue(main.isFinishing());
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentResultActivity.class.getName(), result.getComponent().getClassName());
        PaymentResultActivity page = Robolectric.buildActivity(PaymentResultActivity.class, result).setup().get();
        List<String> texts = RunningApp.visibleTexts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("PayPayのお支払いキャンセル"));

        page.findViewById(R.id.returnButtonId).performClick();
        // The return button goes back through SplashActivity and closes the result page.
        assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // The same intent, with its host extra changed, builds a second result page that shows the
        // completion text.
        result.putExtra("host", "payment.merpay.complete");
        PaymentResultActivity complete = Robolectric.buildActivity(PaymentResultActivity.class, result).setup().get();
        assertTrue(RunningApp.visibleTexts(complete.getWindow().getDecorView()).contains("お支払い完了"));
    }

    @Test
    public void pushOpenSendsItsExtrasForTheServersEventParameters() {
        MainActivity main = RunningApp.startAtHome();
        FirebaseAnalytics.clearRecorded();
        Intent open = new Intent(main, MainActivity.class)
                .putExtra("notice_id", "N0002")
                .putExtra("measurement_type", "push")
                .putExtra("sended", "03/15 12:00")
                .putExtra("message", "春のセールを開催中です。");
        deliver(main, open);
        RunningApp.waitFor("the push open event", () -> FirebaseAnalytics.recordedEvents().toString().contains("push_open"));
        Bundle params = null;
        // If push_open were logged more than once, the last event's parameters would be the ones
        // kept.
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.recordedEvents()) {
            if (event.name.equals("push_open")) {
                params = event.params;
            }
        }
        // the server's parameters for that notice, with the push's own
        assertEquals("sale_N0002", params.getString("utm_campaign"));
        assertEquals("03/15 12:00", params.getString("sended"));
        assertEquals("N0002", params.getString("notice_id"));
        assertEquals("春のセールを開催中です。", params.getString("message"));
        assertTrue(AppsFlyerLib.recordedEvents().toString(), AppsFlyerLib.recordedEvents().toString().contains("af_opened_from_push_notification"));

        // a notice the server does not know logs nothing
        FirebaseAnalytics.clearRecorded();
        // putExtra replaces notice_id on the same intent, so only the notice changes between the
        // two deliveries.
        deliver(main, open.putExtra("notice_id", "N9999"));
        // No condition marks the end of a lookup that logs nothing, so the test waits a fixed two
        // seconds before checking that no push_open was recorded.
        RunningApp.idle(2000);
        assertTrue(FirebaseAnalytics.recordedEvents().toString(), !FirebaseAnalytics.recordedEvents().toString().contains("push_open"));
    }
}
