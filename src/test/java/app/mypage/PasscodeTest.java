package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.config.AppPrefs;
import app.fragment2.PasscodeFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class PasscodeTest {
    private static final int[] DIGITS = {R.id.digitButton0, R.id.digitButton1, R.id.digitButton2, R.id.digitButton3,
            R.id.digitButton4, R.id.digitButton5, R.id.digitButton6, R.id.digitButton7, R.id.digitButton8, R.id.digitButton9};
    private MainActivity main;
    private View root;

    @Before
    public void setUp() {
        StubServers.start();
        StubServers.reset();
        main = RunningApp.startAtHome();
        root = main.getWindow().getDecorView();
    }

    private void enter(String code) {
        for (char digit : code.toCharArray()) {
            root.findViewById(DIGITS[digit - '0']).performClick();
        }
        RunningApp.idle(400);
    }

    private void leave() {
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performPause");
    }

    private void comeBack() {
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
    }

    /** The user leaves the app and comes back to it. */
    private void leaveAndReturn() {
        leave();
        comeBack();
        RunningApp.idle(1000);
    }

    private boolean promptStarted() {
        return main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") != null;
    }

    /**
     * From the settings list: the passcode switch opens the entry, a second entry that differs is
     * refused and the entry starts over, the same code twice sets the lock.
     */
    @Test
    public void passcodeIsSetByEnteringItTwice() {
        main.showAccountSettings();
        RunningApp.click(root, "パスコード設定");
        RunningApp.waitFor("the passcode settings", () -> root.findViewById(R.id.passcodeSwitch) != null);
        RunningApp.settle(root);
        // Robolectric's biometric manager has no hardware: no fingerprint row
        assertFalse(root.findViewById(R.id.fingerprintLayout).isShown());
        root.findViewById(R.id.passcodeSwitch).performClick();
        RunningApp.waitFor("the code entry", () -> root.findViewById(R.id.digitButton1) != null);
        RunningApp.settle(root);
        assertTrue(RunningApp.visibleTexts(root).contains("パスコードの入力"));

        enter("1234");
        assertTrue(RunningApp.visibleTexts(root).contains("パスコードの確認"));
        enter("4321");
        assertTrue(RunningApp.answerDialog().contains("パスコードが一致しません。もう一度入力してください。"));
        assertTrue(RunningApp.visibleTexts(root).contains("パスコードの入力"));
        assertFalse(AppPrefs.isPassCodeLockEnabled());

        enter("2580");
        enter("2580");
        assertTrue(RunningApp.answerDialog().contains("パスコードを登録しました。"));
        assertTrue(AppPrefs.isPassCodeLockEnabled());
        assertEquals("2580", AppPrefs.getPassCode());
    }

    /**
     * With a passcode set, coming back to the app shows the lock and offers the fingerprint, which
     * this device has no hardware for: the keypad refuses a wrong code and the right one unlocks.
     */
    @Test
    public void lockOnReturnOpensWithTheRightCode() {
        AppPrefs.savePassCode("2580");
        AppPrefs.setPassCodeLockEnabled(true);
        AppPrefs.setFingerprintLockEnabled(true);
        leaveAndReturn();
        RunningApp.waitFor("the lock", () -> root.findViewById(R.id.digitButton1) != null && root.findViewById(R.id.digitButton1).isShown());
        // the fingerprint prompt was offered
        assertTrue(promptStarted());
        // back does not get past the lock
        main.onBackPressed();
        assertTrue(root.findViewById(R.id.digitButton1).isShown());

        enter("1111");
        assertTrue(RunningApp.answerDialog().contains("パスコードが一致しません。もう一度入力してください。"));
        assertTrue(root.findViewById(R.id.digitButton1).isShown());

        enter("2580");
        RunningApp.waitFor("the unlock", () -> root.findViewById(R.id.digitButton1) == null || !root.findViewById(R.id.digitButton1).isShown());
        RunningApp.settle(root);
        assertTrue(root.findViewById(R.id.top_recycler_view).isShown());
    }

    /**
     * With fingerprint lock on, the user leaves again within 500 ms of the lock showing: no
     * fingerprint prompt starts while away, and coming back offers it again.
     */
    @Test
    public void fingerprintPromptWaitsForTheReturn() {
        AppPrefs.savePassCode("2580");
        AppPrefs.setPassCodeLockEnabled(true);
        AppPrefs.setFingerprintLockEnabled(true);
        leave();
        comeBack();
        RunningApp.idle(100);
        assertTrue(root.findViewById(R.id.digitButton1).isShown());
        leave();
        RunningApp.idle(600);
        assertFalse(promptStarted());

        comeBack();
        RunningApp.idle(1000);
        assertTrue(root.findViewById(R.id.digitButton1).isShown());
        assertTrue(promptStarted());
    }
}
