package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dranolix.app.msrc.widget.TabIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** MainActivity's shell: bottom tabs, back, the drawer and the spinner's timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class ShellTest {

    @Before
    public void reset() {
        StubServers.reset();
    }

    /** Taps the tab and waits until its screen shows the text. */
    private static void openTab(View root, int tabId, String text) {
        RunningApp.settle(root);
        root.findViewById(tabId).performClick();
        RunningApp.waitFor(text, () -> RunningApp.visibleTexts(root.findViewById(R.id.tab_container)).contains(text));
    }

    @Test
    public void tabsBackDrawerAndSpinner() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        TabIndicator tabs = root.findViewById(R.id.tab_indicator);

        openTab(root, R.id.tab_favorite, "お気に入り商品を登録しましょう。");
        openTab(root, R.id.tab_search, "詳細条件");
        openTab(root, R.id.tab_my_page, "ゲストさん、こんにちは（ログインはこちら）");
        assertEquals(TabIndicator.TabId.MY_PAGE, tabs.getSelectedTabId());
        // Back at the root of a tab other than TOP returns to the top screen.
        RunningApp.settle(root);
        main.onBackPressed();
        RunningApp.waitFor("the top screen", () -> RunningApp.visibleTexts(root.findViewById(R.id.tab_container)).contains("NEW ARRIVAL"));
        assertEquals(TabIndicator.TabId.TOP, tabs.getSelectedTabId());

        // The top screen's toolbar button opens the drawer (it slides in as the screen is drawn).
        RunningApp.settle(root);
        main.getBackButton().performClick();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            RunningApp.idle(50);
            root.draw(new Canvas(screen));
        }
        assertTrue(((DrawerLayout) root.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        // A load that never reports back: the spinner gives up after 60 s.
        main.showSpinner();
        RunningApp.idle(59000);
        assertTrue(root.findViewById(R.id.progress_bar).isShown());
        RunningApp.idle(1500);
        assertFalse(root.findViewById(R.id.progress_bar).isShown());
    }
}
