/*
 * Tests the cart tab, which shows the web cart in a CustomWebView after a member logs in. The
 * first test checks the loaded URL and uses the stub server to match the session cookie to the
 * member. It then fires the page-finished callback by hand and checks that the spinner goes away.
 * The second test makes the web login fail and checks the alert and the selected tab. innerWebView
 * pulls the platform WebView out of the custom view so that its Robolectric shadow can be reached.
 */
package cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.CustomWebView;
import com.dranolix.app.msrc.widget.TabIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPrefs;
import app.coordinate2.CoordinateDetailTest;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class CartFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test, so the member account the second test resigns is back for the
        // next one.
        StubServers.reset();
    }

    /** The cart tab loads the web cart page with the web session of the member's login. */
    @Test
    public void cartTabLoadsTheWebCartInTheMemberSession() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        // The tab is picked by its label text inside the tab indicator.
        RunningApp.click(root.findViewById(R.id.tab_indicator), "カート");

        RunningApp.waitFor("the cart page", () -> CoordinateDetailTest.shown(root, R.id.webView));
        CustomWebView page = root.findViewById(R.id.webView);
        String url = page.getUrl();
        assertEquals(StubServers.baseUrl() + "/ec/ap/cart/", url);
        // Cuts the STUBSESSION value out of the cookie header; for "a=1; STUBSESSION=xyz; b=2" the
        // result is "xyz". If the name is missing, the whole header is left unchanged.
        String session = CookieManager.getInstance().getCookie(url).replaceAll(".*STUBSESSION=([^;]*).*", "$1");
        // The stub server ties that web session to the logged-in member's customer number.
        assertEquals("C0000001", StubServers.data().customerForWebSession(session));
        assertEquals(TabIndicator.TabId.CART, ((TabIndicator) root.findViewById(R.id.tab_indicator)).getSelectedTabId());
        // the page's finished callback takes the spinner down
        assertTrue(main.isSpinnerShowing());
        // CustomWebView is a ViewGroup, and the WebView whose shadow holds the client sits
        // somewhere inside it.
        WebView inner = innerWebView(page);
        shadowOf(inner).getWebViewClient().onPageFinished(inner, url);
        RunningApp.idle(100);
        assertFalse(main.isSpinnerShowing());
    }

    /** When the web login is refused, the alert shows the reason and the tab shown before stays. */
    @Test
    public void refusedWebLoginKeepsThePreviousTab() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        // the account went away on the web side since the app's login
        StubServers.data().resign("C0000001");
        // and the app's web login is older than an hour, so the cart logs in again
        AppPrefs.saveLoginTime(System.currentTimeMillis() - 2 * 3600 * 1000L);
        RunningApp.click(root.findViewById(R.id.tab_indicator), "カート");

        RunningApp.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RunningApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("ログインID、パスワードが間違っています。"));
        // After the refused login the selected tab is still TOP, and no web view is shown.
        assertEquals(TabIndicator.TabId.TOP, ((TabIndicator) root.findViewById(R.id.tab_indicator)).getSelectedTabId());
        assertFalse(CoordinateDetailTest.shown(root, R.id.webView));
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the group holds none.
     * A child group that contains one is searched a second time so its result can be returned.
     */
    private static WebView innerWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            if (child instanceof ViewGroup && innerWebView((ViewGroup) child) != null) {
                return innerWebView((ViewGroup) child);
            }
        }
        return null;
    }
}
