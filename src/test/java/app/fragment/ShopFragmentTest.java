/*
 * Tests the outlet top screen, opened the way the drawer's outlet row opens it, and the product
 * lists that its view-all, brand and favourite controls lead to. listOpened waits for each list's
 * count line, captures the visible texts, then presses back and waits for the outlet top. Every
 * check therefore starts from the same screen.
 */
package app.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;

import app.fragment2.ProductListFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ShopFragmentTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    private static List<String> listOpened(MainActivity main) {
        // Waits for the list screen first and then for its count line, so the texts are captured
        // only once that line is visible.
        RunningApp.waitForScreen(main, ProductListFragment.class);
        RunningApp.waitFor("the products", () -> RunningApp.visibleTexts(main.getWindow().getDecorView()).toString().contains("対象商品："));
        // Texts are captured before the back press; the caller gets the list's texts while the
        // outlet top is shown again.
        List<String> texts = RunningApp.visibleTexts(main.getWindow().getDecorView());
        main.onBackPressed();
        RunningApp.waitForScreen(main, ShopFragment.class);
        return texts;
    }

    /** The outlet top shows its banners, ranking and new arrivals; its view-alls and tabs open outlet lists. */
    @Test
    public void outletTopShowsItsSectionsAndOpensLists() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // what the drawer's outlet row calls
        main.openOutlet();
        RunningApp.waitForScreen(main, ShopFragment.class);
        List<String> texts = RunningApp.visibleTexts(root);
        // the outlet products only
        assertTrue(texts.toString(), texts.contains("ランキング") && texts.contains("新着アイテム")
                && texts.contains("アウトレット ワイドパンツ") && !texts.contains("テーパードパンツ"));
        assertTrue(root.findViewById(R.id.mainBannerPager).isShown() && root.findViewById(R.id.subBannerList).isShown());

        RunningApp.click(root, "すべて見る");
        texts = listOpened(main);
        assertTrue(texts.toString(), texts.contains("ランキング") && texts.contains("対象商品：2 件"));

        RunningApp.click(root, "ブランド");
        // The brand icon is tapped only once the panel's height is above zero, that is, after it
        // has been laid out.
        RunningApp.waitFor("the brand panel", () -> root.findViewById(R.id.brandPanel).getHeight() > 0);
        root.findViewById(R.id.brandIconMk010).performClick();
        texts = listOpened(main);
        assertTrue(texts.toString(), texts.contains("アウトレット シャツワンピース") && !texts.contains("アウトレット ワイドパンツ"));

        // the first start's favourite brand (MK000) has no outlet products
        RunningApp.click(root, "お気に入り");
        texts = listOpened(main);
        assertTrue(texts.toString(), texts.contains("お気に入りブランド") && texts.contains("対象商品：0 件"));
    }
}
