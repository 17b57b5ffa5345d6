/*
 * Tests the roulette page GamificationActivity, which openGame builds from the intent MainActivity
 * records. A play goes through the page's JavaScript bridge and is stored by the stub server in
 * game_plays. It comes back to the page as a makeResultView call built from that play. Opening the
 * page again in the same period loads it with done=1 and the totals, and adds no bridge.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import app.config.AppPrefs;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StubServers;

/** The roulette page, one game per ten-day period. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class GamificationActivityTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    static GamificationActivity openGame(MainActivity main) {
        // the game row of my page and the home's game popup
        main.openGamification();
        // openGamification starts the page for a result. Robolectric only records that start, so
        // the intent is checked here and the activity is built from it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GamificationActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(GamificationActivity.class, request.intent).setup().get();
    }

    @Test
    public void gameStartPlaysOncePerTenDaysAndShowsTheResult() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        // Clearing the recorded events leaves only this test's events for the game_popup_start
        // check.
        FirebaseAnalytics.clearRecorded();

        GamificationActivity game = openGame(main);
        WebView webView = game.findViewById(R.id.webViewId);
        ShadowWebView page = shadowOf(webView);
        String url = page.getLastLoadedUrl();
        // The first open of a period carries system=android and a dt value, and has no done flag.
        assertTrue(url, url.startsWith(StubServers.baseUrl() + "/apps/gamification/v1/roulette.html?system=android&dt=")
                && !url.contains("done=1"));

        // the page's start button
        StageUpActivityTest.callBridge(webView, "gameStart");
        // The page's result call is the sign that the server answered the play.
        RunningApp.waitFor("the result", () -> page.getLastEvaluatedJavascript() != null);
        List<String> plays = StubServers.data().userListValues(Integer.parseInt(AppPrefs.getAppUserId()), "game_plays");
        assertEquals(1, plays.size());
        JSONObject play = new JSONObject(plays.get(0));
        // Locale.US keeps the lower-casing and the digits independent of the default locale; a
        // prize "GOLD" worth 50 gives "makeResultView('gold', 50, 0, 50);".
        assertEquals(String.format(Locale.US, "makeResultView('%s', %d, 0, %d);", play.getString("prize").toLowerCase(Locale.US),
                play.getInt("point"), play.getInt("point")), page.getLastEvaluatedJavascript());
        assertTrue(FirebaseAnalytics.recordedEvents().toString(), FirebaseAnalytics.recordedEvents().toString().contains("game_popup_start"));
        // Running the script's callback ends the play: after it the android bridge is gone and the
        // content layout is hidden.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertNull(page.getJavascriptInterface("android"));
        assertEquals(View.GONE, game.findViewById(R.id.contentLayoutId).getVisibility());

        // played in this period: the page shows the done view with the totals, without the bridge
        game.findViewById(R.id.closeLayoutId).performClick();
        assertTrue(game.isFinishing());
        WebView again = openGame(main).findViewById(R.id.webViewId);
        // The play's points are reported for next month; with 50 points the URL ends
        // "&done=1&this_month_total=0&next_month_total=50".
        assertTrue(shadowOf(again).getLastLoadedUrl(), shadowOf(again).getLastLoadedUrl()
                .endsWith("&done=1&this_month_total=0&next_month_total=" + play.getInt("point")));
        assertNull(shadowOf(again).getJavascriptInterface("android"));
    }
}
