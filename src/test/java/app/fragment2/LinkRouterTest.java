/*
 * Checks that every page type a banner or a page link can carry leads to its screen. Each route
 * builds one link JSON carrying that type and every id a type might read, and passes it to a click
 * handler of the home fragment. It then polls until reached finds the expected fragment on screen,
 * a started activity of that class, or a dialog showing that text. home() restores a clean home
 * before each route. It dismisses the last dialog and clears recorded activity starts, so an
 * earlier route cannot satisfy a later check.
 */
package app.fragment2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.fragment.ShopHomeFragment;
import app.product.Banner;
import app.product.PageLink;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.TabIndicator;

import java.util.HashMap;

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
public class LinkRouterTest {

    /** page_type -> the screen a member reaches: a fragment, an activity, or the browser's confirmation. */
    private static final String[][] BANNER_ROUTES = {
        {"top", "ShopHomeFragment"}, {"favorite", "FavoriteFragment"}, {"search", "SearchFragment"},
        {"mypage", "MyPageFragment"}, {"outlet_top", "ShopFragment"}, {"newtopics", "BannerFragment"},
        {"brand_news", "BannerFragment"}, {"ranking", "ProductListFragment"}, {"product_detail", "ProductListFragment"},
        {"product_list", "ProductListFragment"}, {"product_list_banner", "ProductListFragment"},
        {"coordinate_list", "CoordinateListFragment"}, {"coordinate_detail", "CoordinateDetailFragment"},
        {"staff_ranking", "CoordinateListFragment"}, {"staff_list", "CoordinateListFragment"},
        {"staff_detail", "StaffDetailFragment"}, {"live", "ProductListFragment"}, {"mail_magazine", "MailMagazineFragment"},
        {"member_top", "AccountSettingsFragment"}, {"member_information", "AccountUpdaterFragment"},
        {"member_paymentsetting", "PaymentSettingsFragment"}, {"member_addressbook", "AddressBookFragment"},
        {"member_mag_entry", "MailMagazineFragment"}, {"app_favorite_brand_select", "BrandFragment"},
        {"app_login_gate", "ShopHomeFragment"}, {"barcode", "SearchFragment"},
        {"mypage_favorite_push", "NotificationSettingsFragment"}, {"mypage_members_card", "MemberCardActivity"},
        {"mypage_coupon", "CouponListFragment"}, {"mypage_store_coupon_birthday", "CouponDetailFragment"},
        {"mypage_history_purchase_online", "PurchaseHistoryFragment"}, {"mypage_history_purchase_store", "PurchaseHistoryFragment"},
        {"mypage_history_browsing", "PurchaseHistoryFragment"}, {"mypage_member_stage", "MemberClubFragment"},
        {"mypage_scan_barcode", "BarcodeReaderActivity"}, {"no_such_type", "ブラウザ起動"},
    };

    /** The page types that PageLinks (URL lookups) route on their own. */
    private static final String[][] LINK_ROUTES = {
        {"product_detail", "ProductDetailFragment"}, {"product_list", "ProductListFragment"},
        {"product_list_banner", "ProductListFragment"}, {"coordinate_list", "CoordinateListFragment"},
        {"coordinate_detail", "CoordinateDetailFragment"}, {"staff_detail", "StaffDetailFragment"},
        {"favorite", "FavoriteFragment"}, {"no_such_type", "ブラウザ起動"},
    };

    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    /**
     * An activity matches when its class name ends with "." plus the expected name.
     * peekNextStartedActivity reads the next start without consuming it.
     */
    private static boolean reached(MainActivity main, String expected) {
        Fragment screen = RunningApp.screen(main);
        Intent started = shadowOf(main).peekNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // && binds tighter than ||, so each line is a complete test of its own. A dialog counts
        // only while showing, so one dismissed in home() cannot match.
        return screen != null && screen.getClass().getSimpleName().equals(expected)
                || started != null && started.getComponent() != null && started.getComponent().getClassName().endsWith("." + expected)
                || dialog != null && dialog.isShowing() && RunningApp.visibleTexts(dialog.getWindow().getDecorView()).contains(expected);
    }

    private static ShopHomeFragment home(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Settles first, so whatever the previous route left on screen has appeared before it is
        // dismissed and cleared.
        RunningApp.settle(root);
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        shadowOf(main).clearNextStartedActivities();
        // Up to three TOP taps are tried, until the home fragment is the screen. If it still is
        // not, the cast or the call on its result fails the test.
        for (int i = 0; i < 3 && !(RunningApp.screen(main) instanceof ShopHomeFragment); i++) {
            root.findViewById(TabIndicator.TabId.TOP.getResId()).performClick();
            RunningApp.settle(root);
        }
        return (ShopHomeFragment) RunningApp.screen(main);
    }

    private static JSONObject link(String type) throws Exception {
        // One object carries every id and URL any page type reads, so the same builder serves all
        // routes and only page_type varies.
        return new JSONObject().put("bnri_id", "BX").put("bnri_image_app_url", "https://cdn.example/bx.png")
                .put("page_type", type).put("product_id", "M0100000001").put("coordinate_id", "CD001").put("staff_id", "S001")
                .put("brand_id", "MK010").put("bnri_link_url", "/live").put("url", "https://shop.example/ap/item/list?brand_id=MK010");
    }

    /** Each page type of a banner, and of a page link, reaches its screen. */
    @Test
    public void eachPageTypeReachesItsScreen() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        // A top link with a brand filters the home, and the favourite tab's label shows it.
        home(main).onBannerClick(Banner.parse(link("top"), new HashMap()));
        RunningApp.waitFor("the filter label", () -> RunningApp.visibleTexts(main.getWindow().getDecorView()).contains("お気に入り ON"));
        for (String[] route : BANNER_ROUTES) {
            // Each banner is passed to a home fragment freshly returned by home(), so the previous
            // route's screen does not carry over.
            home(main).onBannerClick(Banner.parse(link(route[0]), new HashMap()));
            RunningApp.waitFor("banner " + route[0] + " -> " + route[1], () -> reached(main, route[1]));
        }
        for (String[] route : LINK_ROUTES) {
            // The same page types go through the page-link handler, which may route them
            // differently: product_detail reaches the product detail here but the product list as
            // a banner.
            home(main).openBrandNavigationItem(PageLink.parse(link(route[0])), null);
            RunningApp.waitFor("link " + route[0] + " -> " + route[1], () -> reached(main, route[1]));
        }
    }
}
