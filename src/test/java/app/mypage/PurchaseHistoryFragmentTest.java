/*
 * Checks the my-page purchase history and point history screens against stub servers. Shop
 * purchases and viewed products appear as native tabs, while online orders and points are web
 * views. For a web view, the test takes the last URL the Robolectric WebView shadow recorded. It
 * then fetches that URL itself, sending the cookie the app's CookieManager holds for it, so the
 * assertion sees the page the server returns for the app's web session. Both tests enter my page
 * through MyPageFragmentTest.openMyPage.
 */
package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class PurchaseHistoryFragmentTest {

    /**
     * Stub data is reset before each test, so the purchases, viewed products and points each test
     * expects are the stub's initial ones.
     */
    @Before
    public void resetServers() {
        StubServers.reset();
    }

    /** The WebView inside the app's CustomWebView of that id. */
    private static WebView webView(View root, int id) {
        // Returns null while the holder is not yet in the tree, so waitFor conditions can poll
        // before the screen opens. Otherwise the holder must be a ViewGroup whose first child is
        // the WebView.
        View holder = root.findViewById(id);
        return holder == null ? null : (WebView) ((ViewGroup) holder).getChildAt(0);
    }

    /** The page the web view shows, fetched with the web session cookie the app holds for it. */
    private static String pageInSession(WebView webView) throws Exception {
        // getLastLoadedUrl is null before any load, so callers first wait for a loaded URL; new
        // URL would fail on null.
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sends the app's own cookie for that exact URL, so the stub server answers for the same
        // logged-in session the web view would use.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read to end of stream and decoded as UTF-8, so Japanese page text
            // matches the assertion strings.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The my-page menu opens the purchase history: the shop tab lists get_user_purchase_history
     * with a month filter and a review link for a recent purchase, the item-view tab the products
     * viewed, the online tab the order page of the web session.
     */
    @Test
    public void purchaseHistoryTabsShowShopOnlineAndViewedItems() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        View root = MyPageFragmentTest.openMyPage(main);
        // Opening a product detail first records that product as viewed, which the item-view tab
        // lists later. The greeting disappearing shows the detail has replaced my page.
        main.showProductDetailById("M0100000004");
        RunningApp.waitFor("the product detail", () -> RunningApp.find(root, "山田 花子さん、こんにちは") == null);
        RunningApp.settle(root);
        root.findViewById(R.id.tab_my_page).performClick();
        RunningApp.waitFor("my page", () -> RunningApp.find(root, "山田 花子さん、こんにちは") != null);
        RunningApp.settle(root);

        root.findViewById(R.id.menuShopButton).performClick();
        RunningApp.waitFor("the shop purchases", () -> RunningApp.find(root, "MERCURYDUO 渋谷店") != null);
        assertTrue(RunningApp.visibleTexts(root).contains("MURUA 梅田店"));
        Spinner months = root.findViewById(R.id.monthFilter).findViewById(R.id.spinner);
        // The month filter offers three entries; index 2, the last, is selected later for an older
        // month.
        assertEquals(3, months.getCount());
        // only the purchase of three days ago may still be reviewed
        assertEquals(1, java.util.Collections.frequency(RunningApp.visibleTexts(root), "レビューを書く"));
        // The review link first asks whether to open a browser. Answering yes starts an
        // ACTION_VIEW intent, which shadowOf(main) captures instead of launching.
        RunningApp.click(root, "レビューを書く");
        RunningApp.waitFor("the browser question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle(200);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The review URL carries both the submit-review action and the purchased product's id.
        assertTrue(browser.getDataString(), browser.getDataString().contains("/container.html?bvaction=rr_submit_review")
                && browser.getDataString().contains("bvproductId=M0100000001010S01"));
        // Choosing entry 2 switches to an older month: one shop's purchase drops out and the other
        // shop's remains.
        months.setSelection(2);
        RunningApp.waitFor("the older month", () -> RunningApp.find(root, "MERCURYDUO 渋谷店") == null);
        assertTrue(RunningApp.visibleTexts(root).contains("MURUA 梅田店"));

        root.findViewById(R.id.purchaseHistoryTabItemView).performClick();
        RunningApp.waitFor("the viewed product", () -> RunningApp.find(root, "プリーツスカート") != null);
        // the product's name on the name line, not the brand's
        assertEquals(R.id.nameText, RunningApp.find(root, "プリーツスカート").getId());
        // Only products viewed appear here; the product from the online order checked below is not
        // among them.
        assertFalse(RunningApp.visibleTexts(root).contains("テーパードパンツ"));

        root.findViewById(R.id.purchaseHistoryTabOnline).performClick();
        WebView web = webView(root, R.id.webView);
        RunningApp.waitFor("the online orders", () -> web.isShown() && shadowOf(web).getLastLoadedUrl() != null);
        // The online tab loads page 1 of the web order history.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/ap/member/orderHistories?page=1"));
        assertTrue(pageInSession(web).contains("W0000123 テーパードパンツ × 1"));
    }

    /** The limited points link of my page shows the point history page of the web session. */
    @Test
    public void pointHistoryShowsTheMembersLimitedPoints() throws Exception {
        View root = MyPageFragmentTest.openMyPage(RunningApp.startAtHome());
        root.findViewById(R.id.pointLimitedTab).performClick();
        RunningApp.click(root, "期間限定ポイントを見る");
        // webView is called anew on each poll because the holder is absent until the point history
        // screen opens.
        RunningApp.waitFor("the point history", () -> webView(root, R.id.pointHistoryWebView) != null
                && webView(root, R.id.pointHistoryWebView).isShown()
                && shadowOf(webView(root, R.id.pointHistoryWebView)).getLastLoadedUrl() != null);
        WebView web = webView(root, R.id.pointHistoryWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/ap/member/pointHistory"));
        String page = pageInSession(web);
        // The page is passed as the failure message, so a failing check prints what the server
        // returned.
        assertTrue(page, page.contains("保有ポイント 1,200pt") && page.contains("300pt 2024-12-31 23:59:59まで"));
    }
}
