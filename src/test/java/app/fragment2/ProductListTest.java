/*
 * Robolectric tests that drive the product list through the whole app against stub servers. The
 * lists come from the search form's detailed search, a home campaign banner, a list URL, a notice,
 * and a notice campaign banner. Each test starts at home and waits on visible texts with
 * RunningApp.waitFor and settle. It then reads the list's texts after top scrolls it back to its
 * first row, and for favourites checks the data the stub server holds. The helpers pick spinner
 * entries by label, find a row's heart, and drive a slider with a synthetic touch drag.
 */
package app.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Spinner;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppPrefs;
import app.destination.LoadEvent;
import app.product.Banner;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.CheckableImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ProductListTest {

    /**
     * Runs before every test, so data one test changes on the stub servers, such as favourites,
     * starts from the seed again in the next.
     */
    @Before
    public void reset() {
        StubServers.reset();
    }

    /**
     * The 100 socks of the seed (search: ファッション小物, back-orders included) come 96 to a page:
     * the next page loads at the end of the list (its rows reach the list as inserted) and then no
     * more. The sort sheet and the filter panel reload the list; a filter cleared in the panel is
     * no longer sent.
     */
    @Test
    public void listPagesSortsAndFilters() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        root.findViewById(R.id.tab_search).performClick();
        // Waits for the toggle to be shown, not merely present in the tree, before tapping it;
        // settle then lets the form finish its layout.
        RunningApp.waitFor("the search form", () -> root.findViewById(R.id.detailToggle) != null
                && root.findViewById(R.id.detailToggle).isShown());
        RunningApp.settle(root);
        root.findViewById(R.id.detailToggle).performClick();
        // Gives the detailed-search panel time to open before its selector spinners are set.
        RunningApp.idle(1000);
        select(root, R.id.categorySelector, "ファッション小物");
        select(root, R.id.inStockSelector, "お取り寄せを含む");
        root.findViewById(R.id.searchButton).performClick();
        RunningApp.waitFor("the list", () -> RunningApp.find(root, "検索結果") != null);
        RunningApp.settle(root);
        RecyclerView list = root.findViewById(R.id.productRecyclerView);
        assertTrue(top(list).contains("対象商品：100 件"));
        // The first page holds 96 of the 100 hits, and the adapter adds a header row (with the
        // result count) and a footer row, so 96 + 2 = 98 items.
        assertEquals(96 + 2, list.getAdapter().getItemCount()); // header and footer rows
        // A one-element array lets the anonymous observer add to a count that the test reads
        // afterwards, since a captured local must be effectively final.
        int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });

        // Thirty scrolls of 1000 px with idle time between them carry the list to its end, where
        // the next page loads. With 100 hits it brings 100 − 96 = 4 rows, so the item count
        // becomes 102, and the observer must have seen all 4 as inserted.
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, 1000);
            RunningApp.idle(200);
        }
        RunningApp.settle(root);
        assertEquals(100 + 2, list.getAdapter().getItemCount());
        // the list is told of the rows the next page adds, not only of changed ones
        assertEquals(4, inserted[0]);

        root.findViewById(R.id.sortButton).performClick();
        RunningApp.click(root, "価格の高い順");
        RunningApp.click(root, "この条件で並び替える");
        RunningApp.settle(root);
        List<String> shown = top(list);
        // After sorting by highest price, the assertion expects socks 100, 099 and 098 in that
        // order near the top.
        assertTrue(shown.toString(), shown.indexOf("リブソックス 100") < shown.indexOf("リブソックス 099")
                && shown.indexOf("リブソックス 099") < shown.indexOf("リブソックス 098"));

        // the category of the search is cleared in the panel: every product of the seed counts
        root.findViewById(R.id.filterButton).performClick();
        RunningApp.click(root, "カテゴリー");
        RunningApp.click(root, "指定なし");
        RunningApp.click(root, "この条件で絞り込む");
        RunningApp.settle(root);
        assertTrue(top(list).toString(), top(list).contains("対象商品：105 件"));

        // the price slider's upper thumb dragged to its lower end: up to ¥1,000
        root.findViewById(R.id.filterButton).performClick();
        RunningApp.click(root, "価格");
        View slider = root.findViewById(R.id.price_range_seek_bar);
        // Presses at the slider's right edge (width − 1, still inside the view) and drags to x =
        // 0, moving the upper thumb to its lowest value. The back button then returns from the
        // price page to the panel, which must show the chosen range.
        drag(slider, slider.getWidth() - 1, 0);
        root.findViewById(R.id.squeeze_back_button).performClick();
        assertTrue(RunningApp.find(root, "～ ¥1,000") != null);
        RunningApp.click(root, "この条件で絞り込む");
        RunningApp.settle(root);
        shown = top(list);
        // With the upper limit at ¥1,000 the list is expected to hold 50 hits, sock 050 among
        // them.
        assertTrue(shown.toString(), shown.contains("対象商品：50 件") && shown.contains("リブソックス 050"));
    }

    /**
     * A logged-in member opens the campaign banner of the home screen: its coupon popup (confirm:
     * click-login, then the next popup), its section tabs (a sort keeps the section), and the
     * favourite heart of a row, which the server then holds.
     */
    @Test
    public void campaignPopupSectionsAndFavourite() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        // showTop brings the home screen back after the login, before the sub-banner list is
        // waited for and tapped.
        main.showTop();
        RunningApp.waitFor("the home screen", () -> root.findViewById(R.id.subBannerRecyclerView) != null
                && root.findViewById(R.id.subBannerRecyclerView).isShown());
        RunningApp.settle(root);
        ((RecyclerView) root.findViewById(R.id.subBannerRecyclerView)).getChildAt(0).performClick(); // SB002
        RunningApp.waitFor("the campaign", () -> RunningApp.find(root, "春のキャンペーン") != null);
        RunningApp.settle(root);

        // Once the campaign title shows, the latest dialog is its coupon popup. The reference is
        // kept so the next dialog can be told apart by identity.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(RunningApp.visibleTexts(popup.getWindow().getDecorView()).contains("春のキャンペーン限定クーポン"));
        RunningApp.find(popup.getWindow().getDecorView(), "クーポンを受け取る").performClick();
        RunningApp.waitFor("the next popup", () -> ShadowDialog.getLatestDialog() != popup);
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(RunningApp.visibleTexts(next.getWindow().getDecorView()).contains("クーポンを獲得しました"));
        // cancel closes the result dialog without a button tap, leaving the campaign list in
        // front.
        next.cancel();

        RecyclerView list = root.findViewById(R.id.productRecyclerView);
        root.findViewById(R.id.sortButton).performClick();
        RunningApp.click(root, "価格の高い順");
        RunningApp.click(root, "この条件で並び替える");
        RunningApp.settle(root);
        List<String> shown = top(list);
        // With the sort by highest price, two products are expected, the linen shirt above the
        // crew-neck T-shirt.
        assertTrue(shown.toString(), shown.contains("対象商品：2 件")
                && shown.indexOf("リネンブレンドシャツ") < shown.indexOf("コットンクルーネックTシャツ"));

        // Tapping the section tab must narrow the list to that section (the pants shown, the shirt
        // gone) while the earlier sort stays chosen.
        RunningApp.click(root, "ボトムス");
        RunningApp.settle(root);
        shown = top(list);
        assertTrue(shown.toString(), shown.contains("テーパードパンツ") && !shown.contains("リネンブレンドシャツ"));

        heart(list, "テーパードパンツ").performClick();
        // Any dialog other than the cancelled coupon result counts as the size dialog.
        RunningApp.waitFor("the size dialog", () -> ShadowDialog.getLatestDialog() != next);
        Dialog sizes = ShadowDialog.getLatestDialog();
        ViewGroup sizeRow = null;
        // The size row is found by a label starting with "1 / ". If several labels match, the last
        // one wins; if none matches, sizeRow stays null and the loop below fails.
        for (String text : RunningApp.visibleTexts(sizes.getWindow().getDecorView())) {
            if (text.startsWith("1 / ")) {
                sizeRow = (ViewGroup) RunningApp.find(sizes.getWindow().getDecorView(), text).getParent();
            }
        }
        // Clicks each CheckableImageView in that row, which is the size's heart.
        for (int i = 0; i < sizeRow.getChildCount(); i++) {
            if (sizeRow.getChildAt(i) instanceof CheckableImageView) {
                sizeRow.getChildAt(i).performClick();
            }
        }
        RunningApp.settle(root);
        // The stub server's favorite_variations list for this user must now hold the variation
        // code of that size.
        assertTrue(StubServers.data().userListValues(Integer.parseInt(AppPrefs.getAppUserId()), "favorite_variations")
                .contains("M0300000003091"));
        sizes.dismiss();
        RunningApp.idle(500);
        // After the dialog closes, the row's own heart in the list must show the favourite as
        // checked.
        assertTrue(((Checkable) heart(list, "テーパードパンツ")).isChecked());
    }

    /** The favourite heart of the list row that shows that product name. */
    private static View heart(RecyclerView list, String name) {
        View row = RunningApp.find(list, name);
        // Climbs from the matched text to the direct child of the RecyclerView, that is the whole
        // row, so the name must be shown inside the list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.favoriteCheck);
    }

    /**
     * A list URL (its query holds the filters), a notice's products, and a campaign whose
     * sections carry a notice (the notice's products on the first load).
     */
    @Test
    public void urlNoticeAndNoticeCampaignDestinations() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RecyclerView list;

        // The brand_id and category_id in the URL's query act as the list's filters, so only that
        // brand's bottoms are expected.
        main.showProductList(LoadEvent.fromUrl("https://shop.example/ap/item/list?brand_id=MK000&category_id=2", "MERCURYDUO ボトムス"));
        RunningApp.waitFor("the URL list", () -> RunningApp.find(root, "MERCURYDUO ボトムス") != null);
        RunningApp.settle(root);
        list = root.findViewById(R.id.productRecyclerView);
        List<String> shown = top(list);
        assertTrue(shown.toString(), shown.contains("対象商品：1 件") && shown.contains("プリーツスカート")
                && !shown.contains("コットンクルーネックTシャツ"));

        main.showProductList(LoadEvent.ofNoticeBrand("N0002", "春のセール"));
        RunningApp.waitFor("the notice list", () -> RunningApp.find(root, "春のセール") != null);
        RunningApp.settle(root);
        shown = top(root.findViewById(R.id.productRecyclerView));
        // newest sell-start date first
        assertTrue(shown.toString(), shown.contains("対象商品：2 件")
                && shown.indexOf("ニットワンピース") < shown.indexOf("リネンブレンドシャツ"));

        HashMap<String, String> link = new HashMap<>();
        link.put("notice_id", "N0002");
        link.put("notice_link_type", "banner");
        // Banner.parse takes the banner JSON with the link map. notice_id and notice_link_type tie
        // this campaign banner to notice N0002, whose products its first load is expected to show.
        Banner banner = Banner.parse(new JSONObject("{\"bnri_id\": \"NB01\", \"bnri_image_app_url\": \"https://shop.example/nb01.png\","
                + " \"bnri_description\": \"セール対象\", \"page_type\": \"product_list_banner\","
                + " \"campaign\": {\"details\": [{\"cmd_detail_line_no\": \"1\", \"tab_title\": \"セール対象\"}]}}"), link);
        HashMap<String, String> params = new HashMap<>();
        params.put("bnri_id", "NB01");
        main.showProductList(LoadEvent.fromBanner(banner, null, params));
        RunningApp.waitFor("the notice campaign", () -> RunningApp.find(root, "セール対象") != null);
        RunningApp.settle(root);
        shown = top(root.findViewById(R.id.productRecyclerView));
        assertTrue(shown.toString(), shown.contains("対象商品：2 件") && shown.contains("ニットワンピース"));
    }

    /** The texts of the list scrolled back to its top. */
    private static List<String> top(RecyclerView list) {
        // scrollToPosition followed by idle lets the list lay out its first rows, so header texts
        // such as the result count are among the visible texts.
        list.scrollToPosition(0);
        RunningApp.idle(300);
        return RunningApp.visibleTexts(list);
    }

    /**
     * Picks the entry whose Pair's second value equals the label, in the spinner nested as
     * R.id.spinner inside the selector view. If no entry matches, the selection stays unchanged;
     * if several match, the last one is selected.
     */
    private static void select(View root, int selectorId, String label) {
        Spinner spinner = root.findViewById(selectorId).findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(((Pair) spinner.getAdapter().getItem(i)).second)) {
                spinner.setSelection(i);
            }
        }
        RunningApp.idle(300);
    }

    /**
     * Sends down, one move and up at the view's vertical middle, 100 ms apart, so the view
     * receives a single straight drag from fromX to toX.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
