package com.dranolix.app.msrc;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class AppStartTest {

    /** A first start from the launcher reaches the home screen with the stub servers' top page. */
    @Test
    public void launcherReachesHomeWithServerContent() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        List<String> texts = RunningApp.visibleTexts(root);

        assertTrue(root.findViewById(R.id.mainBannerPager).isShown());
        assertTrue(root.findViewById(R.id.subBannerRecyclerView).isShown());
        // seed.json: new arrivals, sale items and the ranking, with their brands' sub names
        assertTrue(texts.toString(), texts.contains("NEW ARRIVAL") && texts.contains("コットンクルーネックTシャツ"));
        assertTrue(texts.toString(), texts.contains("SALE ITEM") && texts.contains("リネンブレンドシャツ"));
        assertTrue(texts.toString(), texts.contains("RANKING") && texts.contains("プリーツスカート"));
        assertTrue(texts.toString(), texts.contains("MERCURYDUO") && texts.contains("6,230円"));
    }
}
