/*
 * Logs in a member whose address the server marks as bouncing, and follows the app to the e-mail
 * update screen it starts for a result. On that screen the test enters a malformed address, then
 * one already registered, and finally a new one. The test checks each refusal dialog and the new
 * login id on the server and in the app's preferences. Passing the result back to MainActivity
 * makes it finish and start the splash. Following the splash through a fresh login, the test shows
 * the update screen is not started again.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.config.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class UnBouncemailActivityTest {

    @Before
    public void setUp() {
        StubServers.start();
        // The servers are started, then reset, so the member's bounce flag and address are back to
        // their first state.
        StubServers.reset();
    }

    /**
     * A member whose e-mail bounces is sent here at login: a malformed or taken address is refused,
     * a good one becomes the login id on the server and in the app, and the app restarts.
     */
    @Test
    public void bouncedMemberUpdatesTheAddress() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        root.findViewById(R.id.login_banner).performClick();
        RunningApp.waitFor("the login screen", () -> root.findViewById(R.id.emailField) != null);
        // Settling lets the login screen's layout finish before the fields are filled.
        RunningApp.settle(root);
        ((TextView) root.findViewById(R.id.emailField)).setText("jiro@example.com");
        ((TextView) root.findViewById(R.id.passwordField)).setText("jiro-pass-3");
        root.findViewById(R.id.loginButton).performClick();
        // A one-element array holds the match because the lambda below cannot assign a local
        // variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        RunningApp.waitFor("the e-mail update", () -> {
            // Each pass drains every start-for-result request made so far and keeps the e-mail
            // update one. Other activities started along the way are skipped instead of stopping
            // the search.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                found[0] = UnBouncemailActivity.class.getName().equals(next.intent.getComponent().getClassName()) ? next : found[0];
            }
            return found[0] != null;
        });
        ShadowActivity.IntentForResult started = found[0];
        // 7 is the request code MainActivity used for this start.
        assertEquals(7, started.requestCode);
        UnBouncemailActivity update = Robolectric.buildActivity(UnBouncemailActivity.class, started.intent).setup().get();
        View screen = update.getWindow().getDecorView();
        assertTrue(RunningApp.visibleTexts(screen).contains("jiro@example.com"));

        TextView input = update.findViewById(R.id.mailEditText);
        // An address without "@" is refused by the screen's own format check. The dialog is
        // already showing when answerDialog runs, so no wait is needed.
        input.setText("jiro.example.com");
        update.findViewById(R.id.applyButton).performClick();
        assertTrue(RunningApp.answerDialog().contains("メールアドレスは正しいフォーマットで入力してください。"));
        // This address belongs to another registered member, so the refusal comes from the server,
        // and the test waits for its dialog.
        input.setText("taro@example.com");
        update.findViewById(R.id.applyButton).performClick();
        RunningApp.waitFor("the refusal", () -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RunningApp.answerDialog().contains("このアドレスは既に登録されています。"));

        input.setText("jiro.new@example.com");
        update.findViewById(R.id.applyButton).performClick();
        RunningApp.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RunningApp.answerDialog().contains("メールアドレスを適用しました。"));
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // The member's customer code is now found under the new address, which shows the server
        // changed the login id of the existing member.
        assertEquals("C0000003", StubServers.data().memberValue("jiro.new@example.com", "customer_code"));
        assertEquals("jiro.new@example.com", AppPrefs.getLoginId());

        // Older recorded starts are cleared, so the next one read is the start caused by the
        // result.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(started.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash start together with MainActivity finishing is the app's restart.
        assertTrue(main.isFinishing());

        // The restart in the same process logs in afresh and reads the server's bounce flag, now off.
        MainActivity restarted = RunningApp.follow(splash);
        RunningApp.waitForScreen(restarted, app.fragment.ShopHomeFragment.class);
        RunningApp.idle(1000);
        // Every activity the restarted app has started is checked, not just the first.
        for (Intent next; (next = shadowOf(restarted).getNextStartedActivity()) != null; ) {
            assertNotEquals(UnBouncemailActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
