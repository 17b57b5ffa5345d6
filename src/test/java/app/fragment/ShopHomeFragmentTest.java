package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.ApiEndpoints;
import app.coordinate2.CoordinateDetailFragment;
import app.fragment2.ProductDetailFragment;
import app.fragment2.ProductListFragment;
import app.staff.StaffDetailFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.TopMainBannerViewPager;

import java.util.Collections;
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
public class ShopHomeFragmentTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    /** The home list's rows from the header that carries the text on, scrolled into view. */
    static View rowAfter(View root, String header, int offset) {
        RecyclerView list = root.findViewById(R.id.top_recycler_view);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            RunningApp.idle(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && RunningApp.visibleTexts(holder.itemView).contains(header)) {
                list.scrollToPosition(position + offset);
                RunningApp.idle(300);
                return list.findViewHolderForAdapterPosition(position + offset).itemView;
            }
        }
        throw new AssertionError("no row " + header);
    }

    /** A user's swipe to the next page; the pager settles on the frames of the screen (computeScroll). */
    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        for (int i = 0; i < 40; i++) {
            pager.computeScroll();
            RunningApp.idle(25);
        }
    }

    private static int checkedDot(View root) {
        ViewGroup dots = root.findViewById(R.id.mainBannerIndicator);
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (((Checkable) dots.getChildAt(i)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Home top from get_top_display: the banner carousel, reviews, the staff-coordinate block, the
     * live row, a section's view-all and a product open their screens.
     */
    @Test
    public void homeShowsTheTopDisplayAndOpensItsScreens() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();

        // the main banner carousel loops over its two banners; its dots follow
        TopMainBannerViewPager pager = root.findViewById(R.id.mainBannerPager);
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.mainBannerIndicator)).getChildCount());
        for (int dot : new int[] {1, 0, 1, 0, 1}) {
            swipe(pager);
            assertEquals(dot, checkedDot(root));
        }
        // the page shown: the second banner (a brand's product list)
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        RunningApp.waitForScreen(main, ProductListFragment.class);
        assertTrue(RunningApp.visibleTexts(root).contains("MURUA 春の新作"));
        main.onBackPressed();
        RunningApp.settle(root);

        List<String> review = RunningApp.visibleTexts(rowAfter(root, "REVIEW", 1));
        assertTrue(review.toString(), review.contains("着心地が良い"));
        List<String> staff = RunningApp.visibleTexts(rowAfter(root, "STAFF COORDINATE", 1));
        assertTrue(staff.toString(), staff.contains("Aoi/158cm"));
        // its three coordinates make one page, which a swipe leaves in place
        swipe(rowAfter(root, "STAFF COORDINATE", 1).findViewById(R.id.coordinateViewPager));

        // the staff-coordinate block: a coordinate opens its detail; on the staff tab a member opens the staff page
        RunningApp.click(rowAfter(root, "STAFF COORDINATE", 1), "Aoi/158cm");
        RunningApp.waitForScreen(main, CoordinateDetailFragment.class);
        main.onBackPressed();
        RunningApp.settle(root);
        RunningApp.click(rowAfter(root, "STAFF COORDINATE", 1), "スタッフ");
        RunningApp.waitFor("the staff list", () -> Collections.frequency(
                RunningApp.visibleTexts(rowAfter(root, "STAFF COORDINATE", 1)), "Aoi/158cm") == 1);
        RunningApp.click(rowAfter(root, "STAFF COORDINATE", 1), "Ren/176cm");
        RunningApp.waitForScreen(main, StaffDetailFragment.class);
        main.onBackPressed();
        RunningApp.settle(root);

        // the live row: the live page, which the link lookup leaves to the browser
        rowAfter(root, "EXAMPLE SHOP LIVE!", 1).findViewById(R.id.liveContainer).performClick();
        RunningApp.waitFor("the browser confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle(300);
        assertEquals(ApiEndpoints.urlWebStore + "/live", shadowOf(main).getNextStartedActivity().getDataString());

        rowAfter(root, "NEW ARRIVAL", 2).findViewById(R.id.viewAllText).performClick();
        RunningApp.waitForScreen(main, ProductListFragment.class);
        main.onBackPressed();
        RunningApp.settle(root);

        RunningApp.click(rowAfter(root, "RANKING", 1), "プリーツスカート");
        RunningApp.waitForScreen(main, ProductDetailFragment.class);
        assertTrue(RunningApp.visibleTexts(root).contains("プリーツスカート"));
    }

    /** The brand, favourite-brand and category tabs filter the home and reload it. */
    @Test
    public void tabsFilterAndReloadTheHome() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.click(root, "ブランド");
        RunningApp.waitFor("the brand panel", () -> root.findViewById(R.id.brand_panel).getHeight() > 0);
        root.findViewById(R.id.brand_image_mk010).performClick();
        RunningApp.settle(root);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("リネンブレンドシャツ") && !texts.contains("コットンクルーネックTシャツ"));

        // with a filter on, the favourite tab clears it; then it filters by the favourite brands
        RunningApp.click(root, "お気に入り ON");
        RunningApp.settle(root);
        assertTrue(RunningApp.visibleTexts(root).contains("コットンクルーネックTシャツ"));
        RunningApp.click(root, "お気に入り");
        RunningApp.settle(root);
        texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("FAVORITE NEW ARRIVAL") && texts.contains("コットンクルーネックTシャツ")
                && !texts.contains("リネンブレンドシャツ"));

        RunningApp.click(root, "カテゴリー");
        RunningApp.click(root, "トップス");
        RunningApp.click(root, "シャツ");
        RunningApp.waitForScreen(main, ProductListFragment.class);
        assertTrue(RunningApp.visibleTexts(root).contains("シャツ"));
    }
}
