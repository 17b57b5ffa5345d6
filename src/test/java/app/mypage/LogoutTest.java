/*
 * Robolectric tests of the two ways a member leaves the app: the logout row of the settings and
 * the resign flow on the web page. setUp logs hanako in, waits until the favourite-staff cache and
 * the web-cart session cookie are in place, and opens the account settings. Each test then
 * triggers its logout, and both end in assertLoggedOutAndRestarted. That helper checks that the
 * session, the login id, the cache and the cookie are gone, then follows the restart from the
 * splash screen to a new main activity running as a guest.
 */
package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.device.FavoriteStaff;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.SplashActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class LogoutTest {
    private MainActivity main;
    private View root;
    /**
     * The web store's base URL from the stub settings, used to look up the cart cookie before and
     * after logout.
     */
    private String webStore;

    @Before
    public void setUp() {
        StubServers.start();
        StubServers.reset();
        webStore = StubServers.settings().get("getUrlWebStore");
        main = RunningApp.startAtHome();
        root = main.getWindow().getDecorView();
        // The member's login is what sets the session, the favourite cache and the cookie that the
        // tests later expect to be removed.
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        // the member's session, favourite caches and web-cart cookie
        RunningApp.waitFor("the favourite staff", () -> FavoriteStaff.getInstance().isFavorite("S002"));
        // Proves the cookie exists before logout, so its absence afterwards is caused by the
        // logout.
        assertTrue(CookieManager.getInstance().getCookie(webStore + "/ap/cart/").contains("STUBSESSION"));
        main.showAccountSettings();
        RunningApp.waitFor("the settings", () -> RunningApp.find(root, "ログアウト") != null);
        RunningApp.settle(root);
    }

    /** The app was logged out: session, login data, caches and cookies are gone; it restarts as a guest from the splash. */
    private void assertLoggedOutAndRestarted() {
        assertNull(BrandRegistry.getInstance().getCallback());
        // A logged-out login id may be either null or empty.
        assertTrue(AppPrefs.getLoginId() == null || AppPrefs.getLoginId().isEmpty());
        assertFalse(FavoriteStaff.getInstance().isFavorite("S002"));
        String cookies = CookieManager.getInstance().getCookie(webStore + "/ap/cart/");
        // After logout there may be no cookie at all for the cart URL.
        assertTrue(cookies == null || !cookies.contains("STUBSESSION"));
        assertTrue(main.isFinishing());
        // The logout finishes the main activity and starts the splash screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        // The splash is built by hand from the captured intent, and window focus is delivered to
        // it as on a device.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().windowFocusChanged(true).get();
        // Waits until the splash starts the next activity, then builds that main activity from its
        // intent.
        RunningApp.waitFor("the restart", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        View home = restarted.getWindow().getDecorView();
        RunningApp.waitFor("the home", () -> home.findViewById(R.id.top_recycler_view) != null && home.findViewById(R.id.top_recycler_view).isShown());
        // The restarted app runs as a guest.
        assertFalse(BrandRegistry.getInstance().getReady());
    }

    /** The logout row asks first, then logs out and restarts. */
    @Test
    public void logoutFromSettings() {
        RunningApp.click(root, "ログアウト");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(RunningApp.visibleTexts(dialog.getWindow().getDecorView()).contains("アプリからログアウトします。よろしいですか？"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the confirmed logout 300 ms before the shared checks run.
        RunningApp.idle(300);
        assertLoggedOutAndRestarted();
    }

    /** The WebView inside a CustomWebView. */
    private static WebView webView(View view) {
        // Searches depth first and returns the first WebView found, whether or not it is shown, or
        // null if there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Resigning on the web page: when the page reaches the passport's resign page, the app logs out. */
    @Test
    public void resignLogsOut() throws Exception {
        RunningApp.click(root, "退会");
        // Waits until the resign view exists and its WebView has been asked to load a URL.
        RunningApp.waitFor("the resign page", () -> root.findViewById(R.id.resignWebView) != null
                && shadowOf(webView(root.findViewById(R.id.resignWebView))).getLastLoadedUrl() != null);
        WebView page = webView(root.findViewById(R.id.resignWebView));
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        // the member confirms on the page: its form is posted in the page's session
        HttpURLConnection form = (HttpURLConnection) new URL(pageUrl).openConnection();
        form.setRequestMethod("POST");
        // Redirects are not followed, so the 302 and its Location header can be read.
        form.setInstanceFollowRedirects(false);
        form.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(pageUrl));
        assertEquals(302, form.getResponseCode());
        // The redirect target is handed to the app's WebViewClient as a finished page, which is
        // the step that makes the app log out.
        shadowOf(page).getWebViewClient().onPageFinished(page, form.getHeaderField("Location"));
        RunningApp.waitFor("the logout", () -> main.isFinishing());
        // The stub removed the member's customer code when the form was posted.
        assertNull(StubServers.data().memberValue("hanako@example.com", "customer_code"));
        assertLoggedOutAndRestarted();
    }
}
