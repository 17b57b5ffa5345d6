/*
 * Drives the coordinate list of a running app against the stub servers and checks which staff
 * labels it shows, and in what order: the default list, the list reordered by the sort panel's
 * second option, a colour filter that keeps one coordinate, a second filter that keeps none, and
 * the staff ranking tab. The static texts walk collects those labels and is also used by
 * CoordinateDetailTest.
 */
package app.coordinate.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/**
 * texts skips views that are not shown, so the tall window matters: rows the window could not hold
 * would be missing from the lists compared below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class CoordinateListTest {

    @Before
    public void setUp() {
        StubServers.reset();
    }

    /** Coordinates newest first; the sort panel and the filter panel reload; the staff tabs. */
    @Test
    public void coordinateListSortsFiltersAndShowsStaff() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        main.showCoordinateList(CoordinateTopHeaderTabLayout.Tab.COORDINATE, null, null, true);
        // seed.json: CD002 (Ren, 03-18), CD001 (Aoi, 03-10), CD003 (Aoi, 2023)
        waitForTexts(root, R.id.coordinatePriceText, "Ren/176cm", "Aoi/158cm", "Aoi/158cm");

        root.findViewById(R.id.sortButton).performClick();
        root.findViewById(R.id.sortOptionSecond).performClick();
        RunningApp.click(root, "この条件で並び替える");
        // by view count: CD001 120, CD003 80, CD002 40
        waitForTexts(root, R.id.coordinatePriceText, "Aoi/158cm", "Aoi/158cm", "Ren/176cm");

        root.findViewById(R.id.squeezeButton).performClick();
        RunningApp.click(root, "カラー");
        RunningApp.click(root, "ブルべ ウィンター");
        RunningApp.click(root, "この条件で絞り込む");
        waitForTexts(root, R.id.coordinatePriceText, "Ren/176cm");

        root.findViewById(R.id.squeezeButton).performClick();
        RunningApp.click(root, "カラー");
        RunningApp.click(root, "ブルべ サマー");
        RunningApp.click(root, "この条件で絞り込む");
        // The wait keys on the result-count label; only after it shows is the empty price-text
        // list asserted.
        RunningApp.waitFor("the empty result", () -> RunningApp.visibleTexts(root).contains("対象コーディネート：0 件"));
        assertEquals(0, texts(root, R.id.coordinatePriceText).size());

        // the staff ranking ignores the coordinate-only season filter: Aoi's coordinates are seen most
        RunningApp.settle(root);
        root.findViewById(R.id.coordinateTopStaffRankingTab).performClick();
        RunningApp.waitFor("the staff ranking", () -> RunningApp.visibleTexts(root).contains("Ren/176cm"));
        List<String> texts = RunningApp.visibleTexts(root);
        // The order of first occurrences in the visible texts stands for the ranking order; the
        // wait above makes sure Ren's label is present.
        assertTrue(texts.toString(), texts.indexOf("Aoi/158cm") < texts.indexOf("Ren/176cm"));
        assertTrue(texts.toString(), texts.contains("MERCURYDUO 渋谷店") && texts.contains("MURUA 梅田店"));
    }

    /**
     * Compares the whole list with equals, so an extra, missing or reordered row keeps the wait
     * going.
     */
    private static void waitForTexts(View root, int id, String... expected) {
        RunningApp.waitFor(Arrays.toString(expected), () -> texts(root, id).equals(Arrays.asList(expected)));
    }

    /** The texts of the shown views of that id, in layout order. */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // isShown is also false when an ancestor is hidden, so a hidden view cuts off its whole
        // subtree and adds nothing.
        if (!view.isShown()) {
            return texts;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in index order and their matches appended after the
                // parent's own, so two matching rows under one list come out as [first row's text,
                // second row's text].
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }
}
