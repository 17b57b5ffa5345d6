/*
 * Tests the banner list screen, reached from the home's view-all links and from a brand's home, by
 * counting the banners of each shape it lays out and following where their taps lead. Views are
 * counted with a recursive search of the window, because banners sit inside nested lists. Banners
 * are tapped through views found by their banner tag. Navigation back uses the activity's back
 * press, with a settle after each step. The second test checks that coming back from a banner's
 * target restores the list's first visible position.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.coordinate.list.CoordinateListFragment;
import app.fragment2.ProductListFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BannerFragmentTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    /** The views of that id under the view. */
    private static List<View> all(View view, int id, List<View> found) {
        // Depth-first: a view is checked before its children, so found fills in tree order. The
        // list passed in is filled and also returned, so callers can pass a new empty list inline.
        if (view.getId() == id) {
            found.add(view);
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view, so only
        // view groups are descended into.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    /** Latest topics list the top banners; brand news one row per brand, or one brand's banners. */
    @Test
    public void latestTopicsAndBrandNewsListTheirBanners() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // the view-all under the main and sub banners
        RecyclerView home = root.findViewById(R.id.top_recycler_view);
        // Row 2 of the home list holds the view-all under the main and sub banners. Its holder
        // exists without scrolling because the 3000dp-tall screen lays out that row.
        home.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.viewAllText).performClick();
        RunningApp.waitForScreen(main, BannerFragment.class);
        assertTrue(RunningApp.visibleTexts(root).contains("RUNWAY channel CAMPAIGN"));
        // The top banners come in two shapes, with two of each.
        assertEquals(2, all(root, R.id.rectangleBannerImage, new ArrayList<>()).size());
        assertEquals(2, all(root, R.id.squareBannerImage, new ArrayList<>()).size());
        // Tags carry banner ids, so a banner is tapped by its id rather than by its position.
        root.findViewWithTag("SB001").findViewById(R.id.squareBannerImage).performClick();
        RunningApp.waitForScreen(main, CoordinateListFragment.class);
        // Two back presses are needed: one from the coordinate list to the banners, one from the
        // banners to the home.
        main.onBackPressed();
        RunningApp.settle(root);
        main.onBackPressed();
        RunningApp.settle(root);

        // rowAfter finds the row whose texts contain the header and returns the row two positions
        // below it, which here holds the view-all.
        ShopHomeFragmentTest.rowAfter(root, "BRAND NEWS", 2).findViewById(R.id.viewAllText).performClick();
        RunningApp.waitForScreen(main, BannerFragment.class);
        List<View> brands = all(root, R.id.brandBannerList, new ArrayList<>());
        assertEquals(2, brands.size());
        // There is one list per brand: the first brand has one banner and the second has two.
        assertEquals(1, ((RecyclerView) brands.get(0)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) brands.get(1)).getAdapter().getItemCount());
        main.onBackPressed();
        RunningApp.settle(root);

        // a brand's home: its brand news only
        RunningApp.click(root, "ブランド");
        root.findViewById(R.id.brand_image_mk010).performClick();
        RunningApp.settle(root);
        ShopHomeFragmentTest.rowAfter(root, "BRAND NEWS", 2).findViewById(R.id.viewAllText).performClick();
        RunningApp.waitForScreen(main, BannerFragment.class);
        // On a brand's home the same view-all lists only that brand's news banners, two of them.
        assertEquals(2, all(root, R.id.squareBannerImage, new ArrayList<>()).size());
        root.findViewWithTag("BN003").findViewById(R.id.squareBannerImage).performClick();
        RunningApp.waitForScreen(main, ProductListFragment.class);
        assertTrue(RunningApp.visibleTexts(root).contains("ニットワンピース"));
    }

    /** Back from a banner's screen, the list is where the user left it. */
    @Test
    @Config(qualifiers = "w411dp-h480dp")
    public void backToTheListRestoresItsScroll() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RecyclerView home = root.findViewById(R.id.top_recycler_view);
        // On the 480dp-tall screen, row 2 is not laid out at start. Scrolling to it and idling
        // lets findViewHolderForAdapterPosition return a holder.
        home.scrollToPosition(2);
        RunningApp.idle(300);
        home.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.viewAllText).performClick();
        RunningApp.waitForScreen(main, BannerFragment.class);
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // The 150-pixel scroll must move the first visible position past 0; otherwise the restore
        // check below would pass without a scroll to restore.
        list.scrollBy(0, 150);
        RunningApp.idle(300);
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);
        root.findViewWithTag("SB001").findViewById(R.id.squareBannerImage).performClick();
        RunningApp.waitForScreen(main, CoordinateListFragment.class);
        main.onBackPressed();
        RunningApp.waitForScreen(main, BannerFragment.class);
        // The list is looked up again after the back press instead of reusing the earlier
        // reference, so the check reads the list now on screen.
        list = root.findViewById(R.id.recyclerView);
        assertEquals(first, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
