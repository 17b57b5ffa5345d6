/*
 * Exercises the coordinate detail screen of a running app against the stub servers. One test goes
 * from the list to CD002 as a guest and checks tracking records, the follow and favourite writes
 * on the server, browser links and the item-list popup; the other logs in, opens CD002 directly
 * and adds a chosen colour and size to the cart. Both check results by polling server data or
 * views through RunningApp.waitFor, helped by the static openCell, shown, answer, browsed and
 * request.
 */
package app.coordinate2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.CustomWebView;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPrefs;
import app.coordinate.list.CoordinateListTest;
import app.tracking.IconItem;
import stubs.server.StubServers;

/**
 * Same tall window as CoordinateListTest, whose texts helper counts only shown views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class CoordinateDetailTest {

    @Before
    public void setUp() {
        StubServers.reset();
        // The recorded page views and AppsFlyer events are read through static calls; clearing
        // them here keeps the assertions below from seeing records left by earlier tests.
        IconItem.clearRecorded();
        AppsFlyerLib.clearRecorded();
    }

    /**
     * From the list to the detail of CD002: its page view and content event, images, following the
     * staff, the favourite coordinate with its products, the staff's Instagram link and the
     * item-list popup with its prices and comment link.
     */
    @Test
    public void coordinateDetailFollowsFavouritesAndOpensLinks() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        main.showCoordinateList(CoordinateTopHeaderTabLayout.Tab.COORDINATE, null, null, true);
        // Three price labels mean all three seed coordinates are shown before a row is picked.
        RunningApp.waitFor("the list", () -> CoordinateListTest.texts(root, R.id.coordinatePriceText).size() == 3);
        RunningApp.settle(root);
        openCell(root, R.id.coordinateRecyclerView, R.id.coordinatePriceText, "Ren/176cm");
        RunningApp.waitFor("the detail", () -> shown(root, R.id.coordinate_detail_price));
        RunningApp.settle(root);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("MURUA 梅田店", "Ren/176cm", "ren_murua")));
        // the main image and one sub image
        assertTrue(shown(root, R.id.coordinate_detail_next_button) && shown(root, R.id.coordinate_detail_prev_button));
        // the page view and the content event carry the coordinate's id
        assertTrue(IconItem.recorded().toString(), IconItem.recorded().stream().anyMatch(r -> r.type == IconItem.Type.PAGE_VIEW
                && "coordinate_CD002".equals(r.name) && "コーディネート:CD002".equals(r.title)));
        // Events are recorded as strings that start with the event name and carry their parameters
        // as key=value.
        assertTrue(AppsFlyerLib.recordedEvents().toString(), AppsFlyerLib.recordedEvents().stream()
                .anyMatch(e -> e.startsWith("af_content_view ") && e.contains("af_content_id=CD002")));

        // The app user id kept in the preferences is the key under which the stub server stores
        // this user's lists.
        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        root.findViewById(R.id.coordinate_detail_like_button).performClick();
        // Equality with a one-element list means exactly one staff follow was stored.
        RunningApp.waitFor("the follow", () -> StubServers.data().userListValues(userId, "favorite_staff").equals(Collections.singletonList("S002")));

        root.findViewById(R.id.coordinate_detail_favorite_button).performClick();
        // The positive answer to this prompt is what makes the product favourites below appear.
        answer("コーディネートに紐づく商品を追加しますか？", DialogInterface.BUTTON_POSITIVE);
        RunningApp.waitFor("the favourite", () -> StubServers.data().userListValues(userId, "favorite_coordinates").equals(Collections.singletonList("CD002")));
        // its products (the colour and size worn) became favourites too
        RunningApp.waitFor("the product favourites", () -> StubServers.data().userListValues(userId, "favorite_variations")
                .containsAll(Arrays.asList("M0200000002630L", "M0300000003092")));

        root.findViewById(R.id.coordinate_detail_brand_layout).performClick();
        answer("Webサイトをブラウザで開きます。よろしいですか？", DialogInterface.BUTTON_POSITIVE);
        // The URL comes from the browser intent started after the positive answer.
        assertEquals("https://www.instagram.com/ren_murua/", browsed(main));

        RunningApp.settle(root);
        root.findViewById(R.id.coordinate_detail_item_list_button).performClick();
        // each item in the colour and size worn
        RunningApp.waitFor("the popup items", () -> RunningApp.visibleTexts(root).containsAll(Arrays.asList("【シャツ】ベージュ・L", "【パンツ】ブラック・2")));
        assertTrue(shown(root, R.id.coordinate_detail_item_list_popup));
        // the price of each item (the shirt on sale), its discount beside it
        assertEquals(Arrays.asList("6,230円", "12,000円"), CoordinateListTest.texts(root, R.id.productPrice));
        assertTrue(CoordinateListTest.texts(root, R.id.productDescription).toString(),
                CoordinateListTest.texts(root, R.id.productDescription).get(0).contains("30%OFF"));
        WebView comment = root.findViewById(R.id.comment_web_view);
        assertTrue(shadowOf(comment).getLastLoadDataWithBaseURL().data.contains("リネンのシャツに細身のパンツを合わせました。"));
        // Calls the comment WebView's client directly, as a tapped link in the comment would, and
        // expects the same browser confirmation.
        shadowOf(comment).getWebViewClient().shouldOverrideUrlLoading(comment, request("https://example.com/linen"));
        answer("Webサイトをブラウザで開きます。よろしいですか？", DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.com/linen", browsed(main));

        // not logged in: adding to the cart asks for the login
        RecyclerView items = root.findViewById(R.id.item_list);
        // The cart button comes after the items, so the list is scrolled to its last position
        // before waiting for it to show.
        items.scrollToPosition(items.getAdapter().getItemCount() - 1);
        RunningApp.waitFor("the cart button", () -> shown(root, R.id.add_cart_button));
        root.findViewById(R.id.add_cart_button).performClick();
        RunningApp.waitFor("the login prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RunningApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ログインしてください"));

        ShadowDialog.getLatestDialog().dismiss();
        root.findViewById(R.id.close_button).performClick();
        // A full second of idling lets the popup finish closing before its visibility is checked.
        RunningApp.idle(1000);
        assertTrue(!shown(root, R.id.coordinate_detail_item_list_popup));
    }

    /**
     * A member picks a colour and a size of one item in the popup: only that item goes to the web
     * cart of the session, and the cart tab opens.
     */
    @Test
    public void itemListPopupAddsTheChosenSizeToTheCart() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // Logs in as the seeded member, whose customer code C0000001 is the key of the cart
        // checked below.
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        main.showCoordinateDetail("CD002", true);
        RunningApp.waitFor("the detail", () -> shown(root, R.id.coordinate_detail_price));
        RunningApp.settle(root);
        root.findViewById(R.id.coordinate_detail_item_list_button).performClick();
        RunningApp.waitFor("the popup items", () -> RunningApp.visibleTexts(root).contains("【パンツ】ブラック・2"));

        // the shirt: navy, then M (colours and sizes after the "choose" entry, in seed order)
        Spinner color = root.findViewById(R.id.colorSpinner);
        // Index 1 is the first colour after the leading choose entry.
        color.setSelection(1);
        RunningApp.idle(300);
        Spinner size = root.findViewById(R.id.sizeSpinner);
        // Three size entries: the choose entry plus two sizes for the colour just picked, of which
        // index 1 is taken.
        assertEquals(3, size.getAdapter().getCount());
        size.setSelection(1);
        RunningApp.idle(300);
        RecyclerView items = root.findViewById(R.id.item_list);
        items.scrollToPosition(items.getAdapter().getItemCount() - 1);
        RunningApp.waitFor("the cart button", () -> shown(root, R.id.add_cart_button));
        root.findViewById(R.id.add_cart_button).performClick();

        // Each cart line reads as variation code, x, quantity; a one-element list shows that only
        // the chosen shirt size went in, not the other item.
        RunningApp.waitFor("the cart line", () -> StubServers.data().cartLines("C0000001").equals(Collections.singletonList("M0200000002470M x 1")));
        // String.valueOf turns a null URL into the text null, so the check stays false without
        // throwing while the web view has no URL yet.
        RunningApp.waitFor("the cart tab", () -> shown(root, R.id.webView)
                && String.valueOf(((CustomWebView) root.findViewById(R.id.webView)).getUrl()).endsWith("/ap/cart/"));
    }

    /** Clicks the row of the list whose view of that id shows the text. */
    public static void openCell(View root, int listId, int id, String text) {
        // Only children the list has laid out are searched, so the row must already be on screen;
        // the first matching row is clicked.
        ViewGroup list = root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(id);
            if (label != null && text.contentEquals(label.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    public static boolean shown(View root, int id) {
        // False both when no view carries the id and when it or an ancestor is hidden.
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    /** Presses the button of the shown dialog that carries the message. */
    public static void answer(String message, int button) {
        // Waits for the newest dialog to be showing with the message, so an older dialog still
        // open does not get the click.
        RunningApp.waitFor("the dialog \"" + message + "\"", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && RunningApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        RunningApp.idle(300);
    }

    /** The URL of the ACTION_VIEW intent the app started last. */
    static String browsed(MainActivity main) {
        // Robolectric hands out started intents in order and removes each one it returns, so each
        // call reads the next launch.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * A fixed main-frame GET with a user gesture and no headers, enough to drive the
     * WebViewClient's URL override.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
