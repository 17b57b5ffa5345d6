/*
 * Drives the running app through its favourites tab under Robolectric, and checks both the screens
 * and the stub servers' stored data. Each test starts at home, logs in a seeded member, opens the
 * tab by its label and then alternates taps with waitFor polls, because the screens fill in
 * asynchronously. Removals go through a confirmation dialog that is answered positively. Each
 * removal is checked first in the server's user list for that member and then on screen. The
 * paging test writes a hundred favourites straight into the stub data before the tab is opened.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.AppPrefs;
import app.coordinate.list.CoordinateListTest;
import app.coordinate2.CoordinateDetailTest;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class FavoriteFragmentTest {

    @Before
    public void setUp() {
        // Clears the stub servers' data, so each test starts from the seed and sees no favourite
        // added or removed by an earlier test.
        StubServers.reset();
    }

    /** A member's favourite item goes to the web cart, then is removed after the confirmation. */
    @Test
    public void favouriteItemGoesToTheCartAndIsRemoved() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // The member must be logged in before the tab is opened, since the favourites and the app
        // user id read later both belong to this login.
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        RunningApp.click(root.findViewById(R.id.tab_indicator), "お気に入り");
        // seed.json: hanako's favourite is the white T-shirt in S
        RunningApp.waitFor("the favourite item", () -> RunningApp.visibleTexts(root).contains("コットンクルーネックTシャツ"));
        RunningApp.settle(root);

        // Taps the item's detail control, which puts the item in the cart on the server.
        root.findViewById(R.id.favoriteItemDetail).performClick();
        // The cart is checked on the server under the member's cart id, as exactly the one
        // expected line; a second line or a different line fails the wait.
        RunningApp.waitFor("the cart line", () -> StubServers.data().cartLines("C0000001").equals(Collections.singletonList("M0100000001010S x 1")));
        // Adding to the cart also switches to the cart tab, whose web view must be shown before
        // the test goes back to the favourites.
        RunningApp.waitFor("the cart tab", () -> CoordinateDetailTest.shown(root, R.id.webView));

        // The tab is opened again by its label, because the cart step left the favourites.
        RunningApp.click(root.findViewById(R.id.tab_indicator), "お気に入り");
        RunningApp.waitFor("the favourite item", () -> CoordinateDetailTest.shown(root, R.id.favoriteItemFavorite));
        RunningApp.settle(root);
        // The favourite toggle asks for confirmation first; nothing is removed until the dialog's
        // positive button is pressed on the next line.
        root.findViewById(R.id.favoriteItemFavorite).performClick();
        CoordinateDetailTest.answer("お気に入りから消去します。よろしいですか?", DialogInterface.BUTTON_POSITIVE);
        // The app user id is read only after login and parsed as an int, to key the server's user
        // lists; a non-numeric id would throw here.
        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        // Removal is checked first on the server, where the member's favorite_variations list must
        // be empty, then on screen by the toggle no longer being shown.
        RunningApp.waitFor("the removal", () -> StubServers.data().userListValues(userId, "favorite_variations").isEmpty());
        RunningApp.waitFor("the emptied page", () -> !CoordinateDetailTest.shown(root, R.id.favoriteItemFavorite));
    }

    /** Items come 96 a page: the next page loads once the list is scrolled to its end. */
    @Test
    public void favouriteItemsLoadPageByPage() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "taro@example.com", "taro-pass-2");
        // 100 socks of the seed's product series (colour of the n-th: 01, 09, 47, 63 in turn)
        List<String> socks = new ArrayList<>();
        for (int n = 1; n <= 100; n++) {
            // Builds each id from the counter padded to eight digits plus a colour code that
            // cycles every four: n = 1 gives "M040000000101F", and n = 6, with (6 − 1) % 4 = 1,
            // gives "M040000000609F".
            socks.add(String.format(Locale.US, "M04%08d%sF", n, new String[] { "01", "09", "47", "63" }[(n - 1) % 4]));
        }
        // The favourites are stored on the server before the tab is opened, so the first load
        // already sees all hundred.
        StubServers.data().addUserListValues(Integer.parseInt(AppPrefs.getAppUserId()), "favorite_variations", socks);
        RunningApp.click(root.findViewById(R.id.tab_indicator), "お気に入り");

        RunningApp.waitFor("the favourites", () -> CoordinateDetailTest.shown(root, R.id.favoriteViewPager));
        // The list is taken from the pager's first child page rather than by id from the root.
        RecyclerView items = ((ViewGroup) root.findViewById(R.id.favoriteViewPager)).getChildAt(0).findViewById(R.id.recycler_view);
        // The first load stops at 96 of the 100, leaving 4 for the next page.
        RunningApp.waitFor("the first page", () -> items.getAdapter().getItemCount() == 96);
        RunningApp.settle(root);
        // The scroll sits inside the poll, so each retry scrolls again until the count reaches 96
        // + 4 = 100.
        RunningApp.waitFor("the second page", () -> {
            items.scrollBy(0, 3000);
            return items.getAdapter().getItemCount() == 100;
        });
        RunningApp.settle(root);
        // Scrolling to the end again, with nothing left to load, must fetch nothing more: after a
        // second of idling the count is still exactly 100.
        items.scrollBy(0, 3000);
        RunningApp.idle(1000);
        assertEquals(100, items.getAdapter().getItemCount());
    }

    /**
     * The coordinate and staff pages list the stored favourites in their order; a coordinate is
     * removed after the confirmation, another is opened, and a staff member is opened.
     */
    @Test
    public void favouriteCoordinatesAndStaffOpenAndRemove() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        RunningApp.click(root.findViewById(R.id.tab_indicator), "お気に入り");
        RunningApp.waitFor("the favourites", () -> CoordinateDetailTest.shown(root, R.id.favoriteHeaderTabLayout));
        RunningApp.click(root.findViewById(R.id.favoriteHeaderTabLayout), "コーデ");
        // CD002 (Ren) before CD001 (Aoi), as stored
        RunningApp.waitFor("the coordinates", () -> CoordinateListTest.texts(root, R.id.favoriteItemPrice).equals(Arrays.asList("Ren/176cm", "Aoi/158cm")));
        RunningApp.settle(root);
        // findViewById returns the first toggle in view order, which here belongs to the CD002
        // row, shown above to come first.
        root.findViewById(R.id.favoriteItemToggle).performClick();
        CoordinateDetailTest.answer("お気に入りから消去します。よろしいですか?", DialogInterface.BUTTON_POSITIVE);
        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        // After the removal the server keeps only CD001 for this member.
        RunningApp.waitFor("the removal", () -> StubServers.data().userListValues(userId, "favorite_coordinates").equals(Collections.singletonList("CD001")));
        RunningApp.waitFor("the row gone", () -> CoordinateListTest.texts(root, R.id.favoriteItemPrice).equals(Collections.singletonList("Aoi/158cm")));

        RunningApp.waitFor("the favourites", () -> CoordinateDetailTest.shown(root, R.id.favoriteHeaderTabLayout));
        // On the staff page Ren is still listed and tappable, so removing Ren's coordinate did not
        // remove the staff favourite.
        RunningApp.click(root.findViewById(R.id.favoriteHeaderTabLayout), "スタッフ");
        RunningApp.click(root, "Ren/176cm");
        RunningApp.waitFor("the staff", () -> CoordinateDetailTest.shown(root, R.id.staff_describe));
        // The staff page is identified by its description view together with this seeded text.
        assertTrue(RunningApp.visibleTexts(root).contains("パーソナルカラー：ブルべ ウィンター"));
        RunningApp.settle(root);
        // Back returns to the favourites, which are waited for again before the coordinate page is
        // chosen.
        main.onBackPressed();

        RunningApp.waitFor("the favourites", () -> CoordinateDetailTest.shown(root, R.id.favoriteHeaderTabLayout));
        RunningApp.click(root.findViewById(R.id.favoriteHeaderTabLayout), "コーデ");
        RunningApp.click(root, "Aoi/158cm");
        RunningApp.waitFor("the coordinate", () -> CoordinateDetailTest.shown(root, R.id.coordinate_detail_price));
        // The coordinate detail's price view carries the staff label here, the same text as in the
        // favourite row.
        assertEquals("Aoi/158cm", ((TextView) root.findViewById(R.id.coordinate_detail_price)).getText().toString());
        RunningApp.settle(root);
        main.onBackPressed();

        // the item list of the coordinate: a product tap opens that product
        RunningApp.waitFor("the favourites", () -> CoordinateDetailTest.shown(root, R.id.favoriteItemButton));
        RunningApp.settle(root);
        // The item-list button of the remaining coordinate opens a popup listing its products;
        // choosing the skirt entry must open that product's page.
        root.findViewById(R.id.favoriteItemButton).performClick();
        RunningApp.waitFor("the popup items", () -> RunningApp.visibleTexts(root).contains("【スカート】ベージュ・F"));
        RunningApp.click(root.findViewById(R.id.itemListPopup), "スカート");
        RunningApp.waitFor("the product", () -> RunningApp.visibleTexts(root).contains("プリーツスカート"));
    }
}
