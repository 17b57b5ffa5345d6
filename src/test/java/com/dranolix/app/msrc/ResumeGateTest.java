/*
 * Checks what MainActivity does when it comes back to the foreground: it retries a stored login
 * against the stub server, keeps the maintenance page up until a login restarts the app from the
 * splash screen, and covers the app with the passcode keypad. Each test starts the app through
 * RunningApp and changes the stored prefs or the stub's system property. It then calls
 * leaveAndReturn to drive pause, stop, restart and resume, and polls the main looper until the
 * result shows. StubServers.reset runs before each test, so seed data changed by one test does not
 * reach the next.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.config.AppPrefs;
import app.config.BrandRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** MainActivity.onResume: the passcode overlay, else StartFragment's stored login tried again. */
@RunWith(RobolectricTestRunner.class)
public class ResumeGateTest {

    @Before
    public void reset() {
        StubServers.reset();
    }

    /**
     * Returns a dialog only while it is showing, so a dismissed dialog reads as null and a waitFor
     * on it keeps polling.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the keypad's digit buttons. */
    private static void press(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            // Button ids are looked up by name, so "2580" taps digitButton2, digitButton5,
            // digitButton8 and digitButton0 in that order.
            root.findViewById(root.getResources().getIdentifier("digitButton" + digit, "id", root.getContext().getPackageName())).performClick();
        }
    }

    @Test
    public void storedLoginIsRetriedOnResume() {
        RunningApp.startAtHome();
        // A stored password that the server no longer takes: refused, and the stored login dropped.
        AppPrefs.saveLoginId("hanako@example.com");
        AppPrefs.savePassword("old-pass");
        // Resuming makes the app try the stored id and password again.
        RunningApp.leaveAndReturn();
        RunningApp.waitFor("the error dialog", () -> shownDialog() != null);
        assertEquals("ログインIDかパスワードに誤りがあります。",
                ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());
        // button1 is the positive button; after it and 500 ms of looper time, the stored login id
        // must be gone and the registry must not be ready.
        shownDialog().findViewById(android.R.id.button1).performClick();
        RunningApp.idle(500);
        assertNull(AppPrefs.getLoginId());
        assertFalse(BrandRegistry.getInstance().getReady());

        // The member's stored login: logged in again, with a token the server gave that member.
        AppPrefs.saveLoginId("hanako@example.com");
        AppPrefs.savePassword("hanako-pass-1");
        RunningApp.leaveAndReturn();
        RunningApp.waitFor("the member login", () -> BrandRegistry.getInstance().getReady());
        // The session token is read as the name of the registry's callback, and the stub maps it
        // back to the customer it was issued for.
        String token = BrandRegistry.getInstance().getCallback().getName();
        assertEquals("C0000001", StubServers.data().customerForToken(token));
        assertEquals("E0000001", AppPrefs.getRcUserId());
    }

    /**
     * While the apps API answers maintenance (the stub's msrc.maintenance setting), the app started
     * from its launcher shows the server's page; once it is over, the next session login restarts
     * the app from the splash screen.
     */
    @Test
    public void maintenanceScreenStaysUntilALoginRestartsTheApp() {
        // The property is set before start so that the first apps call answers maintenance;
        // finally clears it even when an assertion fails, so later tests are not left in
        // maintenance.
        System.setProperty("msrc.maintenance", "<p>ただいまメンテナンス中です。</p>");
        MainActivity main;
        View root;
        try {
            main = RunningApp.start();
            root = main.getWindow().getDecorView();
            RunningApp.waitFor("the maintenance screen", () -> root.findViewById(R.id.maintenanceWebView) != null
                    && root.findViewById(R.id.maintenanceWebView).isShown());
            assertEquals("<p>ただいまメンテナンス中です。</p>",
                    shadowOf((WebView) root.findViewById(R.id.maintenanceWebView)).getLastLoadDataWithBaseURL().data);
        } finally {
            System.clearProperty("msrc.maintenance");
        }
        // With maintenance over, the login on resume finishes MainActivity and starts
        // SplashActivity.
        RunningApp.leaveAndReturn();
        RunningApp.waitFor("the splash screen", () -> main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passcodeCoversTheAppOnResume() {
        MainActivity main = RunningApp.start();
        View root = main.getWindow().getDecorView();
        AppPrefs.savePassCode("2580");
        AppPrefs.setPassCodeLockEnabled(true);
        RunningApp.leaveAndReturn();
        RunningApp.waitFor("the passcode keypad", () -> root.findViewById(R.id.digitButton2) != null
                && root.findViewById(R.id.digitButton2).isShown());
        // Back while the keypad shows must not remove it.
        main.onBackPressed();
        RunningApp.idle(500);
        assertTrue("back leaves the keypad in place", root.findViewById(R.id.digitButton2).isShown());

        // A wrong code brings up the mismatch dialog, and the keypad stays after its OK.
        press(root, "1234");
        assertEquals("パスコード不一致", ((TextView) shownDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        shownDialog().findViewById(android.R.id.button1).performClick();
        RunningApp.idle(300);
        assertTrue(root.findViewById(R.id.digitButton2).isShown());

        press(root, "2580");
        // Once the right code is entered, the keypad may be removed or only hidden, so both cases
        // count as gone.
        RunningApp.waitFor("the keypad to go", () -> root.findViewById(R.id.digitButton2) == null
                || !root.findViewById(R.id.digitButton2).isShown());
    }
}
