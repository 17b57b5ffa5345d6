/*
 * Tests the search tab's form against the stub servers under Robolectric. The spinners' labels
 * come from the server, and some choices change the other spinners. Each test opens the form with
 * openSearchForm, sets spinners through select, and presses search. select finds a label's
 * position with labels and then idles so the form can react. The result screen's texts, together
 * with the server's search_history and free_words lists, show what the search asked for.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppPrefs;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.R;
import com.dranolix.app.msrc.RunningApp;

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
 * A very tall screen, so the form's rows and the colour list the tests walk through are laid out
 * without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SearchFormTest {

    @Before
    public void reset() {
        // Runs before each test, so the history lists asserted below count only this test's
        // searches.
        StubServers.reset();
    }

    /**
     * The search tab fills its form from the server; a search with free word, brand, category,
     * sub-category, lower price and colour is recorded on the server and lists what matches.
     */
    @Test
    public void searchListsWhatTheChosenConditionsMatch() {
        View root = openSearchForm();
        // seed.json brands and category trees, from get_product_search_display
        assertEquals(Arrays.asList("すべて", "MERCURYDUO", "MURUA", "dazzlin"), labels(root, R.id.brandSelector));
        assertEquals(Arrays.asList("すべて", "トップス", "ボトムス", "ワンピース", "ファッション小物"), labels(root, R.id.categorySelector));

        ((TextView) root.findViewById(R.id.freeWordText)).setText("リネン");
        // The detailed conditions are opened and given a second of looper time before their
        // spinners are set.
        root.findViewById(R.id.detailToggle).performClick();
        RunningApp.idle(1000);
        select(root, R.id.brandSelector, "MURUA");
        select(root, R.id.categorySelector, "トップス");
        assertTrue(root.findViewById(R.id.subCategoryArea).isShown());
        // The sub-category choices belong to the chosen parent category, トップス, and begin with the
        // all entry.
        assertEquals(Arrays.asList("すべて", "Tシャツ", "シャツ"), labels(root, R.id.subCategorySelector));
        select(root, R.id.subCategorySelector, "シャツ");
        // Choosing ¥5,000 as the lower price narrows the upper price spinner checked on the next
        // line.
        select(root, R.id.priceStartSelector, "¥5,000");
        // the upper price keeps only the choices above the lower one
        assertEquals(Arrays.asList("上限なし", "¥10,000", "¥30,000"), labels(root, R.id.priceEndSelector));
        RecyclerView colors = root.findViewById(R.id.colorsLayout).findViewById(R.id.colors_recycler_view);
        // Colour rows are recognised by the ColorEntry tag on their palette view, and only the
        // navy row's toggle is clicked. Only rows attached to the RecyclerView are visited.
        for (int i = 0; i < colors.getChildCount(); i++) {
            if ("ネイビー".equals(((CategoryCatalog.ColorEntry) colors.getChildAt(i).findViewById(R.id.color_pallet).getTag()).name)) {
                colors.getChildAt(i).findViewById(R.id.color_toggle).performClick();
            }
        }
        root.findViewById(R.id.searchButton).performClick();

        RunningApp.waitFor("the search result", () -> RunningApp.find(root, "検索結果") != null);
        RunningApp.settle(root);
        List<String> texts = RunningApp.visibleTexts(root);
        // With free word, brand, category, sub-category, price and colour all set, exactly one
        // product matches.
        assertTrue(texts.toString(), texts.contains("対象商品：1 件") && texts.contains("リネンブレンドシャツ"));
        int userId = Integer.parseInt(AppPrefs.getAppUserId());
        // One search records one history entry, and the free word is stored once in its own list.
        assertEquals(1, StubServers.data().userListValues(userId, "search_history").size());
        assertEquals(Arrays.asList("リネン"), StubServers.data().userListValues(userId, "free_words"));
    }

    /** A parent without children, picked after a sub-category, is what the search asks for. */
    @Test
    public void searchAfterSwitchingToParentWithoutChildrenListsThatParent() {
        View root = openSearchForm();
        root.findViewById(R.id.detailToggle).performClick();
        RunningApp.idle(1000);
        select(root, R.id.categorySelector, "トップス");
        select(root, R.id.subCategorySelector, "シャツ");
        // Switching to a parent that has no children after picking シャツ must drop that
        // sub-category; the single ワンピース result checked below shows that it did.
        select(root, R.id.categorySelector, "ワンピース");
        root.findViewById(R.id.searchButton).performClick();

        RunningApp.waitFor("the search result", () -> RunningApp.find(root, "検索結果") != null);
        RunningApp.settle(root);
        List<String> texts = RunningApp.visibleTexts(root);
        assertTrue(texts.toString(), texts.contains("対象商品：1 件") && texts.contains("ニットワンピース"));
    }

    /** Starts the app and opens the search tab's form, filled from the server. */
    private static View openSearchForm() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        root.findViewById(R.id.tab_search).performClick();
        // The null check covers the time before the form is inflated; isShown then waits until it
        // is visible.
        RunningApp.waitFor("the search form", () -> root.findViewById(R.id.freeWordText) != null
                && root.findViewById(R.id.freeWordText).isShown());
        // Settling before returning lets callers click and read spinners straight away.
        RunningApp.settle(root);
        return root;
    }

    private static Spinner spinner(View root, int selectorId) {
        // Every selector wraps a child with the same id R.id.spinner, so the lookup starts from
        // the selector's own container.
        return root.findViewById(selectorId).findViewById(R.id.spinner);
    }

    private static List<String> labels(View root, int selectorId) {
        List<String> labels = new ArrayList<>();
        SpinnerAdapter adapter = spinner(root, selectorId).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Pair whose second element is the label. String.valueOf makes
            // a null label read as "null" instead of throwing.
            labels.add(String.valueOf(((Pair) adapter.getItem(i)).second));
        }
        return labels;
    }

    private static void select(View root, int selectorId, String label) {
        spinner(root, selectorId).setSelection(labels(root, selectorId).indexOf(label));
        // The pause lets the selection's listener run, which updates things such as the
        // sub-category area and the upper price list read by the next step.
        RunningApp.idle(300);
    }
}
