package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.device.FlagStore;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class LoginFragmentTest {
    private MainActivity main;
    private View root;

    @Before
    public void setUp() {
        StubServers.start();
        StubServers.reset();
        main = RunningApp.startAtHome();
        root = main.getWindow().getDecorView();
        // the home screen's login banner
        root.findViewById(R.id.login_banner).performClick();
        RunningApp.waitFor("the login screen", () -> shown(R.id.emailField));
        RunningApp.settle(root);
    }

    private boolean shown(int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    private void login(String email, String password) {
        ((TextView) root.findViewById(R.id.emailField)).setText(email);
        ((TextView) root.findViewById(R.id.passwordField)).setText(password);
        root.findViewById(R.id.loginButton).performClick();
        RunningApp.settle(root);
    }

    /**
     * A member logs in with the EC login id and password: the app user becomes the member's, and
     * the favourite the guest had is added to the member's favourites.
     */
    @Test
    public void memberLogsInAndKeepsTheGuestsFavourite() {
        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        // the guest's heart on a product
        FlagStore.getInstance().setFlag("M0200000002470M", true, null);
        RunningApp.waitFor("the guest's favourite", () -> StubServers.data().userListValues(userId, "favorite_variations").contains("M0200000002470M"));

        login("hanako@example.com", "hanako-pass-1");

        RunningApp.waitFor("the home screen", () -> shown(R.id.top_recycler_view));
        assertTrue(BrandRegistry.getInstance().getReady());
        assertEquals("C0000001", BrandRegistry.getInstance().getCallback().getId());
        assertEquals("hanako@example.com", AppPrefs.getLoginId());
        // the home no longer offers the login banner
        assertFalse(shown(R.id.login_banner));
        RunningApp.waitFor("the favourites sync", () -> StubServers.data().userListValues(userId, "favorite_variations")
                .containsAll(Arrays.asList("M0100000001010S", "M0200000002470M")));
    }

    /** Empty fields are refused before any call; a wrong password shows the server's refusal. */
    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        login("", "hanako-pass-1");
        assertTrue(RunningApp.answerDialog().contains("メールアドレスを入力してください。"));
        login("hanako@example.com", "");
        assertTrue(RunningApp.answerDialog().contains("パスワードを入力してください。"));

        login("hanako@example.com", "wrong-pass");
        assertTrue(RunningApp.answerDialog().contains("ログインIDかパスワードに誤りがあります。"));
        assertFalse(BrandRegistry.getInstance().getReady());
    }

    /** The guest button starts without an account; the forgot-ID link opens the passport page. */
    @Test
    public void guestStartAndForgotIdLink() {
        root.findViewById(R.id.browserLink).performClick();
        RunningApp.answerDialog();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StubServers.settings().get("getUrlForPassport") + "/mb/_rememail.xhtml", browser.getDataString());

        String guest = AppPrefs.getAppUserId();
        root.findViewById(R.id.guestButton).performClick();
        RunningApp.waitFor("the home screen", () -> shown(R.id.top_recycler_view));
        assertFalse(BrandRegistry.getInstance().getReady());
        // the same app user goes on as a guest
        assertEquals(guest, AppPrefs.getAppUserId());
    }
}
