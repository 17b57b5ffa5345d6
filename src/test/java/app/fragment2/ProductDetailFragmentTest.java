package app.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.ProductDetailFullIScreenImageActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.TabIndicator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPrefs;
import app.config.BrandRegistry;
import stubs.server.StubServers;

/**
 * The product detail (store stock is ShopStockActivityTest), opened as the home screen's product
 * tiles open it (MainActivity.showProductDetailById).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ProductDetailFragmentTest {

    @Before
    public void resetServers() {
        StubServers.reset();
    }

    /** Opens the product as a product tile does, and waits for its price. */
    static View openProduct(MainActivity main, String productId, String price) {
        View root = main.getWindow().getDecorView();
        RunningApp.settle(root);
        main.showProductDetailById(productId);
        RunningApp.waitFor("the product detail", () -> RunningApp.find(root, price) != null);
        RunningApp.settle(root);
        return root;
    }

    /** Taps the shown view with the text (or the clickable row around it) inside a dialog. */
    static void tapIn(View dialogRoot, String text) {
        RunningApp.waitFor("\"" + text + "\"", () -> RunningApp.find(dialogRoot, text) != null);
        View view = RunningApp.find(dialogRoot, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The texts of the dialog shown last, once it shows the expected one. */
    static List<String> dialogTexts(String expected) {
        RunningApp.waitFor("a dialog with \"" + expected + "\"", () -> ShadowDialog.getLatestDialog() != null
                && RunningApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), expected) != null);
        return RunningApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The size list of the product (the status row of the detail card), as a dialog. */
    static View openSizeList(View root, String statusText) {
        Dialog before = ShadowDialog.getLatestDialog();
        RunningApp.click(root, statusText);
        RunningApp.waitFor("the size list", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.cartDialogClose) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Closes the alert shown last with its OK button, then the size list under it. */
    static void closeAlertAndSizes(View sizes) {
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        sizes.findViewById(R.id.cartDialogClose).performClick();
        RunningApp.idle(500);
    }

    /** A product tile tapped at home opens its detail: images, colours, sizes, points and tabs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, so a tap lands on the link it aims at
    public void productTappedAtHomeShowsItsDetail() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.click(root, "コットンクルーネックTシャツ");
        RunningApp.waitFor("the product detail", () -> RunningApp.find(root, "3,900円(税込)") != null);
        RunningApp.settle(root);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("MERCURYDUO") && texts.contains("39ポイント獲得"));
        // movie, main image, two detail images, then one page per colour with the stock of its sizes
        assertTrue(texts.toString(), texts.contains("1 / 6"));
        assertTrue(texts.toString(), texts.contains("S：残り5点\nM：在庫なし") && texts.contains("S：残り2点\nM：在庫あり"));

        // staff coordinates wearing the product (the tab first shown), filtered on the server by height
        RunningApp.waitFor("the staff coordinates", () -> RunningApp.find(root, "Aoi/158cm") != null);
        ((Spinner) root.findViewById(R.id.height_spinner)).setSelection(2);
        RunningApp.waitFor("the height filter", () -> RunningApp.find(root, "Aoi/158cm") == null);
        ((Spinner) root.findViewById(R.id.height_spinner)).setSelection(3);
        RunningApp.waitFor("the staff of that height", () -> RunningApp.find(root, "Aoi/158cm") != null);
        // and by the colour worn (the colours by code: none, white, black): Aoi wears it in black
        ((Spinner) root.findViewById(R.id.color_spinner)).setSelection(1);
        RunningApp.waitFor("the white filter", () -> RunningApp.find(root, "Aoi/158cm") == null);
        ((Spinner) root.findViewById(R.id.color_spinner)).setSelection(2);
        RunningApp.waitFor("the black filter", () -> RunningApp.find(root, "Aoi/158cm") != null);

        // the size table: the measurements of each size, and how they were taken
        RunningApp.click(root, "サイズ");
        RunningApp.idle(300);
        texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("バスト", "着丈", "袖丈", "肩幅", "96", "102", "46", "平置きで採寸しています（cm）。")));

        RunningApp.click(root, "商品詳細");
        RunningApp.idle(300);
        texts = RunningApp.visibleTexts(root);
        String description = "しっかりした天竺素材のベーシックなTシャツです。プリーツスカートとも合わせやすい一枚。";
        assertTrue(texts.toString(), texts.contains(description));
        assertTrue(texts.toString(), texts.indexOf("綿100%") == texts.indexOf("素材") + 1
                && texts.indexOf("日本") == texts.indexOf("原産国") + 1);

        // a link in the description opens what the server resolves it to (get_banner_path_info)
        TextView text = (TextView) RunningApp.find(root, description);
        Layout layout = text.getLayout();
        int offset = description.indexOf("プリーツ") + 1;
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(layout.getLineForOffset(offset)) + layout.getLineBottom(layout.getLineForOffset(offset))) / 2f + text.getTotalPaddingTop();
        text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        RunningApp.waitFor("the linked product", () -> RunningApp.find(root, "9,900円(税込)") != null);
    }

    /** A member adds a size in stock to the web cart; the cart tab opens. */
    @Test
    public void memberAddsSizeInStockToCart() {
        MainActivity main = RunningApp.startAtHome();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        View root = openProduct(main, "M0100000001", "3,900円(税込)");

        View sizes = openSizeList(root, "在庫あり");
        assertTrue(RunningApp.visibleTexts(sizes).containsAll(List.of("S / 残り5点", "M / SOLD OUT", "再入荷お知らせ")));
        tapIn(sizes, "カートに入れる");
        RunningApp.waitFor("the cart tab", () -> ((TabIndicator) main.findViewById(R.id.tab_indicator))
                .getSelectedTabId() == TabIndicator.TabId.CART);
        assertEquals(List.of("M0100000001010S x 1"), StubServers.data().cartLines("C0000001"));
    }

    /**
     * Without login: a size out of stock registers a restock alert, a size not yet on sale a
     * sale-start alert, and a size in stock asks for login instead of adding to the cart.
     */
    @Test
    public void guestRegistersStockAlertsAndIsAskedToLogIn() {
        MainActivity main = RunningApp.startAtHome();
        View root = openProduct(main, "M0100000001", "3,900円(税込)");
        int userId = Integer.parseInt(AppPrefs.getAppUserId());

        View sizes = openSizeList(root, "在庫あり");
        tapIn(sizes, "再入荷お知らせ");
        assertTrue(dialogTexts("再入荷通知商品に設定しました。").contains("再入荷通知"));
        assertEquals(1, StubServers.data().userListValues(userId, "push_requests").size());
        assertTrue(StubServers.data().userListValues(userId, "push_requests").get(0).contains("\"rearrival\""));
        closeAlertAndSizes(sizes);

        sizes = openSizeList(root, "在庫あり");
        tapIn(sizes, "カートに入れる");
        assertTrue(dialogTexts("ログインしてください").contains("お買い物を続けるにはログインが必要です。ログイン画面へ遷移しますか？"));
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "いいえ");
        sizes.findViewById(R.id.cartDialogClose).performClick();
        assertTrue(StubServers.data().cartLines("C0000001").isEmpty());

        root = openProduct(main, "M0300000003", "12,000円(税込)");
        tapIn(openSizeList(root, "在庫あり"), "販売開始お知らせ");
        assertTrue(dialogTexts("販売開始通知商品に設定しました。").contains("販売開始通知"));
        List<String> requests = StubServers.data().userListValues(userId, "push_requests");
        assertEquals(3, requests.size());
        assertTrue(requests.toString(), requests.get(1).contains("M0300000003092") && requests.get(1).contains("sale_start")
                && requests.get(2).contains("reserve_start"));
    }

    /**
     * A guest tapping the coupon area is asked to log in; after the login the product opens again
     * and the member takes its download coupon; taking it again is refused with the reason.
     */
    @Test
    public void couponAfterLoginIsTakenOnce() {
        MainActivity main = RunningApp.startAtHome();
        View root = openProduct(main, "M0100000001", "3,900円(税込)");
        RunningApp.click(root, "クーポン");
        assertTrue(dialogTexts("はい").contains("クーポン取得機能を利用するにはログインが必要です。ログイン画面へ遷移しますか？"));
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "はい");
        RunningApp.waitFor("the login screen", () -> root.findViewById(R.id.emailField) != null && root.findViewById(R.id.emailField).isShown());
        RunningApp.settle(root);
        ((TextView) root.findViewById(R.id.emailField)).setText("hanako@example.com");
        ((TextView) root.findViewById(R.id.passwordField)).setText("hanako-pass-1");
        root.findViewById(R.id.loginButton).performClick();

        RunningApp.waitFor("the product again", () -> BrandRegistry.getInstance().getReady() && RunningApp.find(root, "3,900円(税込)") != null);
        RunningApp.click(root, "クーポン");
        List<String> texts = dialogTexts("対象クーポン：1件");
        assertTrue(texts.toString(), texts.contains("ダウンロード限定500円OFF") && texts.contains("対象商品に使える500円OFFクーポン"));
        View coupons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapIn(coupons, "クーポンを獲得する");
        dialogTexts("クーポンを獲得しました。");
        assertTrue(StubServers.data().memberValue("hanako@example.com", "coupons").contains("CP-DL500"));
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        tapIn(coupons, "クーポンを獲得する");
        dialogTexts("このクーポンはすでに取得済みです。");
    }

    /** The activity the app starts next, created and shown as the system would. */
    static Activity startNext(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    static Activity start(Intent next) {
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The detail's extras: a movie page opens the movie screen, an image the full-screen images,
     * the share button the share screen (LINE with the item's URL), and the member's earlier
     * purchase picked on the order-history screen opens that product.
     */
    @Test
    public void detailExtrasOpenTheirScreens() {
        MainActivity main = RunningApp.startAtHome();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        View root = openProduct(main, "M0100000001", "3,900円(税込)");

        root.findViewById(R.id.webOverlay).performClick();
        Activity movie = startNext(main);
        WebView player = movie.findViewById(app.config.ResourceIds.fullScreenMovieWebView);
        assertTrue(shadowOf(player).getLastLoadData().data.contains("/cdn/movie/MV0001.mp4"));

        root.findViewById(R.id.bookCover).performClick();
        Intent images = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailFullIScreenImageActivity.class.getName(), images.getComponent().getClassName());
        assertTrue(images.getStringArrayListExtra("image_urls").toString(),
                images.getStringArrayListExtra("image_urls").get(0).endsWith("/cdn/product/M0100000001.png"));

        RunningApp.click(root, "シェア");
        RunningApp.idle(500);
        Activity share = startNext(main);
        share.findViewById(R.id.snsShareLine).performClick();
        String line = shadowOf(share).getNextStartedActivity().getData().toString();
        assertTrue(line, line.startsWith("https://line.me/R/msg/text/?") && line.contains(
                Uri.encode(StubServers.baseUrl() + "/ec/ap/item/i/m/0100000001")));

        RunningApp.settle(root);
        root.findViewById(R.id.staffButton).performClick();
        RunningApp.idle(500);
        Intent toHistory = shadowOf(main).getNextStartedActivity();
        Activity history = start(toHistory);
        // the size table of the product shown
        List<String> historyTexts = RunningApp.visibleTexts(history.getWindow().getDecorView());
        assertTrue(historyTexts.toString(), historyTexts.containsAll(List.of("バスト", "肩幅", "96", "102")));
        tapIn(history.getWindow().getDecorView(), "リネンブレンドシャツ");
        shadowOf(main).receiveResult(toHistory, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        RunningApp.waitFor("the product bought before", () -> RunningApp.find(root, "MURUA") != null);
    }

    /**
     * The reviews button shows for a product the reviews service has reviews of, and opens the
     * reviews page of its first size; a product without reviews has none, but its info layout
     * still fades in.
     */
    @Test
    public void reviewsButtonOpensReviewsPage() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        View root = openProduct(main, "M0300000003", "12,000円(税込)");
        View info = root.findViewById(R.id.infoLayout);
        RunningApp.waitFor("the info layout", info::isShown);
        assertEquals(View.GONE, root.findViewById(R.id.reviewsButton).getVisibility());

        root = openProduct(main, "M0100000001", "3,900円(税込)");
        View reviews = root.findViewById(R.id.reviewsButton);
        RunningApp.waitFor("the reviews button", reviews::isShown);
        reviews.performClick();
        Activity page = startNext(main);
        String url = shadowOf((WebView) page.findViewById(R.id.reviews_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/html/bazaarvoice?bv_product_id=M0100000001010S01"));
        try (java.util.Scanner body = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(body.useDelimiter("\\A").next().contains("着心地が良い"));
        }
    }

    /**
     * Once the detail comes to rest, recommended products and staff are added below it; tapping a
     * recommended product reports the click to the recommendation service and opens it.
     */
    @Test
    public void recommendationsShowAndReportClicks() {
        MainActivity main = RunningApp.startAtHome();
        View root = openProduct(main, "M0100000001", "3,900円(税込)");
        ((RecyclerView) root.findViewById(R.id.detailList)).smoothScrollBy(0, 400);
        RunningApp.waitFor("the recommended products and staff", () -> RunningApp.find(root, "ニットワンピース") != null
                && RunningApp.find(root, "Aoi") != null && RunningApp.find(root, "Ren") != null);

        RunningApp.click(root, "ニットワンピース");
        RunningApp.waitFor("the recommended product", () -> RunningApp.find(root, "15,900円 → 11,130円(税込)") != null);
        List<String> clicks = StubServers.data().recommendClicks();
        assertEquals(1, clicks.size());
        assertTrue(clicks.toString(), clicks.get(0).startsWith("ap311 ap311-") && clicks.get(0).endsWith(" M0200000005"));
    }

    /** The heart or check box in the row of a size of a size dialog (the view beside its label). */
    static View sizeToggle(View dialogRoot, String sizeLabel, Class<?> type) {
        ViewGroup row = (ViewGroup) RunningApp.find(dialogRoot, sizeLabel).getParent();
        while (true) {
            for (int i = 0; i < row.getChildCount(); i++) {
                if (type.isInstance(row.getChildAt(i))) {
                    return row.getChildAt(i);
                }
            }
            row = (ViewGroup) row.getParent();
        }
    }

    /**
     * The favourite button opens the wishlist size dialog: a heart added there is kept by the
     * server, and the cart size dialog then shows that size checked; unchecking it there removes it.
     */
    @Test
    public void sizeDialogsKeepFavouriteSizes() {
        MainActivity main = RunningApp.startAtHome();
        View root = openProduct(main, "M0100000001", "3,900円(税込)");
        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        root.findViewById(R.id.parameter_prefix).performClick();
        RunningApp.waitFor("the wishlist dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.productItems) != null);
        View wishlist = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CheckableImageView heart = (CheckableImageView) sizeToggle(wishlist, "S / 残り2点", CheckableImageView.class);
        heart.performClick();
        RunningApp.waitFor("the favourite", () -> StubServers.data().userListValues(userId, "favorite_variations").contains("M0100000001090S"));
        RunningApp.idle(500);
        assertTrue(heart.isChecked());
        ShadowDialog.getLatestDialog().dismiss();

        View sizes = openSizeList(root, "在庫あり");
        CheckableImageView check = (CheckableImageView) sizeToggle(sizes, "S / 残り2点", CheckableImageView.class);
        assertTrue(check.isChecked());
        check.performClick();
        RunningApp.waitFor("the favourite removed", () -> StubServers.data().userListValues(userId, "favorite_variations").isEmpty());
    }

    /** A product opened by its barcode offers once to add the scanned size to the favourites. */
    @Test
    public void scannedSizeIsOfferedForFavourites() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        main.showProductDetailByCode("4900000000031");
        RunningApp.waitFor("the product detail", () -> RunningApp.find(root, "3,900円(税込)") != null);
        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        dialogTexts("バーコードで読み込んだ商品をお気に入りアイテムに追加しますか？");
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "はい");
        RunningApp.waitFor("the favourite", () -> StubServers.data().userListValues(userId, "favorite_variations").equals(List.of("M0100000001090S")));
        RunningApp.idle(500);
        assertTrue(((CheckableImageView) root.findViewById(R.id.arg_name)).isChecked());
    }
}
