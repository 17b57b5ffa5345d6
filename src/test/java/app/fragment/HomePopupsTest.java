/*
 * Tests the popups the home shows over itself: start popups read from the stub server's
 * start_popups data, a coupon popup that waits for a login, and a game dialog. Popups are added as
 * JSON before the app starts. A start popup is detected by its layout being shown and by its
 * title. reopenHome leaves the home and comes back to give it another chance to show a popup.
 * Repeats depend on saved dates: a coupon's date in AppPrefs, and the game's last-opened date
 * checked against the app's clock in BrandRegistry.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.common.DateUtils;
import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.fragment2.ProductListFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.TabIndicator;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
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
public class HomePopupsTest {

    @Before
    public void resetServers() throws Exception {
        RunningApp.servers();
        StubServers.reset();
    }

    /**
     * Every popup starts as open with a manual target. The varargs are key/value pairs put after
     * these defaults, so a repeated key replaces its default, as target_kbn does in the first
     * test. An odd count fails on more[i + 1], and a non-String key fails on the cast.
     */
    private static void addStartPopup(String id, String name, String linkText, Object... more) throws Exception {
        JSONObject popup = new JSONObject().put("start_popup_id", id).put("start_popup_name", name)
                .put("status", "open").put("link_text", linkText).put("target_kbn", "manual");
        for (int i = 0; i < more.length; i += 2) {
            popup.put((String) more[i], more[i + 1]);
        }
        StubServers.data().add("start_popups", popup.toString());
    }

    /**
     * Returns null whenever the popup layout is not shown. Tests therefore call equals on the
     * constant title, and assert null to mean no popup.
     */
    private static String popupTitle(View root) {
        return root.findViewById(R.id.start_popup_layout).isShown()
                ? ((TextView) root.findViewById(R.id.start_popup_title)).getText().toString() : null;
    }

    /** The user leaves the home for the favourites tab and comes back through the TOP tab. */
    private static void reopenHome(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Going to the favourites tab first makes the TOP tap a real return to the home.
        root.findViewById(TabIndicator.TabId.FAVORITE.getResId()).performClick();
        RunningApp.settle(root);
        root.findViewById(TabIndicator.TabId.TOP.getResId()).performClick();
        // findViewById may return null while the tabs switch, so the poll checks for null before
        // isShown.
        RunningApp.waitFor("the home screen", () -> root.findViewById(R.id.top_recycler_view) != null
                && root.findViewById(R.id.top_recycler_view).isShown());
        RunningApp.settle(root);
        // The two-second idle gives the home time to show a popup, so a null title after it means
        // none came.
        RunningApp.idle(2000);
    }

    /** A start popup is shown once to the user (only_once) and its button opens the listing of its products. */
    @Test
    public void startPopupShowsOnceAndOpensItsListing() throws Exception {
        // only_once limits the popup to one showing. product_group, with two product ids, makes
        // its button open a listing of exactly those two products.
        addStartPopup("HP01", "新生活フェア", "見てみる", "display_num_type", "only_once", "text1", "新生活のアイテムを集めました",
                "target_kbn", "product_group", "product_ids", new JSONArray().put("M0100000004").put("M0300000003"));
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.waitFor("the start popup", () -> "新生活フェア".equals(popupTitle(root)));
        assertTrue(RunningApp.visibleTexts(root).contains("新生活のアイテムを集めました"));
        // not logged in after a first start: the login hint
        assertTrue(root.findViewById(R.id.login_banner).isShown());

        root.findViewById(R.id.start_popup_link_button).performClick();
        RunningApp.waitForScreen(main, ProductListFragment.class);
        RunningApp.settle(root);
        List<String> listed = RunningApp.visibleTexts(root.findViewById(R.id.productRecyclerView));
        // The listing's count line must say 2, and both products must be named.
        assertTrue(listed.toString(), listed.contains("対象商品：2 件") && listed.contains("プリーツスカート") && listed.contains("テーパードパンツ"));
        main.onBackPressed();
        RunningApp.settle(root);
        RunningApp.idle(2000);
        // Back on the home, even after idling, the only_once popup is not shown again.
        assertEquals(null, popupTitle(root));
    }

    /**
     * A coupon popup waits for the login; its button logs in with the coupon (click-login) and
     * shows its follow-up; it comes back after 30 minutes, not sooner.
     */
    @Test
    public void couponPopupLogsInWithTheCouponOncePerHalfHour() throws Exception {
        // HP11 names HP12 as the popup that follows its coupon button; both carry the same coupon
        // code.
        addStartPopup("HP11", "会員限定クーポン", "クーポンを受け取る", "coupon_code", "CP-WELCOME", "coupon_next_start_popup_id", "HP12");
        addStartPopup("HP12", "クーポンを獲得しました", "マイページで確認", "coupon_code", "CP-WELCOME");
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // Before login no popup appears, even after two seconds.
        RunningApp.idle(2000);
        assertEquals(null, popupTitle(root));

        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        RunningApp.waitFor("the coupon popup", () -> "会員限定クーポン".equals(popupTitle(root)));
        root.findViewById(R.id.start_popup_link_button).performClick();
        RunningApp.waitFor("the follow-up popup", () -> "クーポンを獲得しました".equals(popupTitle(root)));
        // The login made with the coupon is checked on the server: the member's coupons now
        // include the code.
        assertTrue(StubServers.data().memberValue("hanako@example.com", "coupons").contains("CP-WELCOME"));

        reopenHome(main);
        // Reopened within the half hour, the coupon popup stays hidden.
        assertEquals(null, popupTitle(root));
        // Back-dates the coupon's saved time by 31 × 60 × 1000 = 1,860,000 ms, one minute past the
        // half hour, so the next reopen shows the popup again.
        AppPrefs.saveCouponDate("CP-WELCOME", null, new Date(System.currentTimeMillis() - 31 * 60 * 1000L));
        reopenHome(main);
        RunningApp.waitFor("the coupon popup again", () -> "会員限定クーポン".equals(popupTitle(root)));
    }

    /** The game popup shows once per ten-day period; its button asks a guest to log in. */
    @Test
    public void gamePopupShowsOncePerTenDays() throws Exception {
        StubServers.data().add("game_popups", new JSONObject().put("title", "ルーレットゲーム").put("text", "毎旬1回チャレンジ")
                .put("link_text", "ゲームを始める").put("link_type", "game_popup").put("image_width", 300).put("image_height", 200).toString());
        MainActivity main = RunningApp.startAtHome();
        // The game popup is a Dialog, not the start-popup layout, so it is found through
        // Robolectric's latest dialog.
        RunningApp.waitFor("the game popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog game = ShadowDialog.getLatestDialog();
        assertTrue(RunningApp.visibleTexts(game.getWindow().getDecorView()).contains("ルーレットゲーム"));
        game.findViewById(R.id.gameStartClose).performClick();
        RunningApp.idle(500);
        assertFalse(game.isShowing());

        reopenHome(main);
        // The latest dialog is still the same object, so reopening created no new game dialog.
        assertTrue(ShadowDialog.getLatestDialog() == game);
        // the app's clock on 15 May: shown on the 11th (this ten-day period), not again; shown on the 10th, again
        BrandRegistry.getInstance().setLastCheckTime(DateUtils.parseDefault("2030-05-15 12:00:00"));
        // Last opened on the first day of the current ten-day period, so no new dialog is
        // expected.
        AppPrefs.saveGameLastOpened(DateUtils.parseDefault("2030-05-11 09:00:00"));
        reopenHome(main);
        assertTrue(ShadowDialog.getLatestDialog() == game);
        // Last opened late on the day before that period began, so a new dialog must appear.
        AppPrefs.saveGameLastOpened(DateUtils.parseDefault("2030-05-10 23:00:00"));
        reopenHome(main);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != game && again.isShowing());
        // Pressing start as a guest leads to a dialog that asks the user to log in.
        again.findViewById(R.id.gameStartButton).performClick();
        RunningApp.idle(500);
        assertTrue(RunningApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ログインしてください"));
    }
}
