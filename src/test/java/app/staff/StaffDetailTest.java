/*
 * Drives the running app under Robolectric from a coordinate's detail to its staff's profile, and
 * then into one of that staff's coordinates. Along the way it checks the texts on screen and the
 * stub server's per-user lists. Each step waits on a condition with RunningApp.waitFor and settles
 * the view tree before the next click.
 */
package app.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.AppPrefs;
import app.coordinate2.CoordinateDetailTest;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class StaffDetailTest {

    @Before
    public void setUp() {
        // Runs before the test, so the favourite lists asserted below are read after
        // StubServers.reset and do not carry over from another test.
        StubServers.reset();
    }

    /** From a coordinate to its staff: the profile, the follow button and the staff's coordinates. */
    @Test
    public void staffDetailShowsProfileAndCoordinates() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        main.showCoordinateDetail("CD001", true);
        // The view with id coordinate_detail_share_button is the one clicked to reach the staff
        // profile, as the wait on staff_describe after it shows.
        RunningApp.waitFor("the coordinate", () -> CoordinateDetailTest.shown(root, R.id.coordinate_detail_share_button));
        RunningApp.settle(root);
        root.findViewById(R.id.coordinate_detail_share_button).performClick();

        RunningApp.waitFor("the profile", () -> CoordinateDetailTest.shown(root, R.id.staff_describe));
        RunningApp.settle(root);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Aoi/158cm", "骨格タイプ：ストレート",
                "パーソナルカラー：イエベ スプリング", "トップス：S", "靴・サンダル：23.5", "aoi_mercuryduo")));

        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        root.findViewById(R.id.fav_staff_btn).performClick();
        // Comparing with a one-element list means the follow must store S001 exactly once and
        // nothing else.
        RunningApp.waitFor("the follow", () -> StubServers.data().userListValues(userId, "favorite_staff").equals(Collections.singletonList("S001")));

        // Aoi's two coordinates, newest first (CD001, CD003) after the header
        ViewGroup grid = root.findViewById(R.id.recycler_view);
        // The three children are the header and the two coordinates, so index 2 below is the
        // second coordinate, CD003.
        RunningApp.waitFor("the coordinates", () -> grid.getChildCount() == 3);
        grid.getChildAt(2).performClick();
        RunningApp.waitFor("the second coordinate", () -> CoordinateDetailTest.shown(root, R.id.coordinate_detail_favorite_button));
        RunningApp.settle(root);
        root.findViewById(R.id.coordinate_detail_favorite_button).performClick();
        // Answering the dialog with its negative button favourites the coordinate without adding
        // its items.
        CoordinateDetailTest.answer("コーディネートに紐づく商品を追加しますか？", DialogInterface.BUTTON_NEGATIVE);
        // The test waits for any entry first and then asserts the exact list, so a wrong id fails
        // with a diff rather than a timeout.
        RunningApp.waitFor("the favourite", () -> !StubServers.data().userListValues(userId, "favorite_coordinates").isEmpty());
        assertEquals(Collections.singletonList("CD003"), StubServers.data().userListValues(userId, "favorite_coordinates"));
    }
}
