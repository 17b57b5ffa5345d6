/*
 * Robolectric tests that drive the main activity's side drawer against the stub servers, once as a
 * guest and once as a logged-in member. openMenu opens the drawer from the home and returns its
 * menu list, and listed builds on it to open a product list from a menu item, read its texts and
 * go back to the home. Every navigation step goes back to the home, so the next openMenu call
 * starts from the same screen. Both tests read the menu through the visible texts that RunningApp
 * collects.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import app.fragment.ShopFragment;
import app.fragment.WebViewFragment;
import app.fragment2.ProductListFragment;
import app.mypage.MyPageFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class DrawerMenuTest {

    /**
     * Runs before every test, so each test begins from the stub servers' reset data.
     */
    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    /** Opens the drawer with the home's drawer button; returns the menu list. */
    private static View openMenu(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Settles the home before the drawer button is clicked.
        RunningApp.settle(root);
        main.getBackButton().performClick();
        DrawerLayout drawer = root.findViewById(R.id.drawer_layout);
        // the drawer slides on the frames of the screen (computeScroll), which Robolectric doesn't draw
        RunningApp.waitFor("the drawer", () -> {
            // Each poll advances the drawer's slide by one step; without this call isDrawerOpen
            // would stay false and the wait would never end.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        // Gives the opened menu 500 ms of idle time before its list is looked up and read.
        RunningApp.idle(500);
        return root.findViewById(R.id.menu_list);
    }

    /** The texts of the product list that the menu item opens; then back to the home. */
    private static List<String> listed(MainActivity main, String item) {
        View root = main.getWindow().getDecorView();
        // A new openMenu is needed for every item because the previous call went back to the home
        // with onBackPressed.
        RunningApp.click(openMenu(main), item);
        RunningApp.waitForScreen(main, ProductListFragment.class);
        RunningApp.settle(root);
        // The texts are read before going back, while the product list is still the shown screen.
        List<String> texts = RunningApp.visibleTexts(root.findViewById(R.id.productRecyclerView));
        // Returns to the home so that the caller can open the menu again.
        main.onBackPressed();
        return texts;
    }

    /** A guest's menu: guest rows, the notice, navigation items that open their screens, outlet, SNS. */
    @Test
    public void guestMenuOpensItsScreens() {
        MainActivity main = RunningApp.startAtHome();
        View menu = openMenu(main);
        List<String> texts = RunningApp.visibleTexts(menu);
        // The message is the full list of visible texts, so a failure shows what the menu held
        // instead.
        assertTrue(texts.toString(), texts.contains("ログイン") && texts.contains("会員登録") && texts.contains("お知らせ")
                && texts.contains("年末年始の配送について") && texts.contains("新着アイテム") && texts.contains("アウトレット"));

        // New arrivals are only checked for the screen they open, not for their content.
        RunningApp.click(menu, "新着アイテム");
        RunningApp.waitForScreen(main, ProductListFragment.class);
        main.onBackPressed();
        // the re-arrival and pre-order lists: the products marked so
        List<String> listed = listed(main, "再入荷アイテム");
        // Each list must show a count of two in its header and both of the two stub products
        // marked for it.
        assertTrue(listed.toString(), listed.contains("対象商品：2 件") && listed.contains("コットンクルーネックTシャツ") && listed.contains("リネンブレンドシャツ"));
        listed = listed(main, "予約アイテム");
        assertTrue(listed.toString(), listed.contains("対象商品：2 件") && listed.contains("テーパードパンツ") && listed.contains("ニットワンピース"));
        // Outlet opens the shop screen and the notice row opens a web view, and each goes back to
        // the home.
        RunningApp.click(openMenu(main), "アウトレット");
        RunningApp.waitForScreen(main, ShopFragment.class);
        main.onBackPressed();
        RunningApp.click(openMenu(main), "年末年始の配送について");
        RunningApp.waitForScreen(main, WebViewFragment.class);
        main.onBackPressed();

        // The SNS button asks for a browser-launch confirmation before leaving the app.
        openMenu(main).findViewById(R.id.instagram).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(RunningApp.visibleTexts(confirm.getWindow().getDecorView()).contains("ブラウザ起動"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the confirmed click 300 ms to start the browser activity before the intent is
        // read.
        RunningApp.idle(300);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.instagram.com/example_store/", browser.getDataString());
    }

    /** A member's menu greets the member and shows the points from the member API. */
    @Test
    public void memberMenuShowsNameAndPoints() {
        MainActivity main = RunningApp.startAtHome();
        // Logs in before the drawer is opened, so the menu is built for the member.
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        View menu = openMenu(main);
        // The points come from the member API after the menu opens, so the test waits for them
        // before taking the snapshot it checks.
        RunningApp.waitFor("the member's points", () -> RunningApp.visibleTexts(menu).contains("1,200"));
        List<String> texts = RunningApp.visibleTexts(menu);
        // The missing registration row tells the member's menu apart from the guest's.
        assertTrue(texts.toString(), texts.contains("山田 花子 さん") && texts.contains("300") && !texts.contains("会員登録"));
        RunningApp.click(menu, "ポイント履歴");
        RunningApp.waitForScreen(main, MyPageFragment.class);
    }
}
