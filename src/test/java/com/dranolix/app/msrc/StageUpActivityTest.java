/*
 * Checks that after a login the app starts one stage-up page per queued stage, one after another,
 * and that closing a page records the stage on the stub server. Each page is built from
 * MainActivity's recorded start-for-result request. Page loading and the JavaScript check are
 * driven through ShadowWebView, and the page's buttons are pressed by calling the bridge object
 * reflectively. Each result goes back through receiveResult, which makes MainActivity start the
 * next page or, after the show-card button, switch to my page.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import app.config.AppPrefs;

import com.dranolix.app.msrc.widget.TabIndicator;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StubServers;

/** The stage-up pages after login, one per queued stage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class StageUpActivityTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        // The stub servers are readied and their data reset, so every run starts from the same
        // stage-up records.
        StubServers.reset();
    }

    /** Calls a method of the page's "android" bridge, as the page's script does. */
    static void callBridge(WebView webView, String method) throws Exception {
        // This returns the object registered under the name "android", the same object the page's
        // script reaches.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        // getMethod finds only public methods with no parameters, matching the clickClose and
        // clickShowCard calls used here.
        Method call = bridge.getClass().getMethod(method);
        // setAccessible lets the call through even when the bridge's class is not public, which
        // reflection would otherwise refuse.
        call.setAccessible(true);
        call.invoke(bridge);
    }

    static List<String> stageUpsOnServer() {
        // The list is keyed by the app user id parsed as an int, so this can be called only after
        // a login has saved that id.
        return StubServers.data().userListValues(Integer.parseInt(AppPrefs.getAppUserId()), "stage_ups");
    }

    /** Starts the stage-up page MainActivity asked for and loads its asset page. */
    static StageUpActivity showPage(ShadowActivity.IntentForResult request) {
        StageUpActivity page = Robolectric.buildActivity(StageUpActivity.class, request.intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // Robolectric loads no page, so onPageFinished is called by hand with the last loaded URL,
        // and this starts the activity's JavaScript check.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // the page defines setupScreen
        assertEquals("typeof setupScreen === 'function';", shadow.getLastEvaluatedJavascript());
        // Answering "true" to the check tells the activity the page defines setupScreen. The
        // activity then calls it with the stage's values, as the test asserts next.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        return page;
    }

    @Test
    public void eachQueuedStageIsShownAfterLoginAndClosingRecordsIt() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        RunningApp.login(main, "taro@example.com", "taro-pass-2");

        ShadowActivity.IntentForResult first = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StageUpActivity.class.getName(), first.intent.getComponent().getClassName());
        StageUpActivity page = showPage(first);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/stageup/index-gold.html", shadowOf(webView).getLastLoadedUrl());
        // The call carries a brand code, a stage number and the member's name.
        assertEquals("setupScreen('MK020', '2', '佐藤 太郎');", shadowOf(webView).getLastEvaluatedJavascript());

        callBridge(webView, "clickClose");
        // The stage is recorded on the server asynchronously, so the test waits for one entry
        // instead of reading at once.
        RunningApp.waitFor("the stage-up recorded", () -> stageUpsOnServer().size() == 1);
        assertTrue(stageUpsOnServer().get(0).contains("MK000"));
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The default given is true, so this assertion also fails if the extra is missing
        // altogether.
        assertFalse(result.getBooleanExtra("open_brand", true));

        // back in MainActivity, the next queued stage follows
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, result);
        // The idle gives MainActivity time to start the next queued page from the result.
        RunningApp.idle(500);
        ShadowActivity.IntentForResult second = shadowOf(main).getNextStartedActivityForResult();
        page = showPage(second);
        webView = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/stageup/index-vip.html", shadowOf(webView).getLastLoadedUrl());

        // "show card" records it too and opens my page for that brand; the chain ends there
        callBridge(webView, "clickShowCard");
        // After the show-card button, the wait is for the server's list to become empty.
        RunningApp.waitFor("the stage-up recorded", () -> stageUpsOnServer().isEmpty());
        result = shadowOf(page).getResultIntent();
        // Here the default is false, so the extra must be present and set to true.
        assertTrue(result.getBooleanExtra("open_brand", false));
        shadowOf(main).receiveResult(second.intent, Activity.RESULT_OK, result);
        // The longer idle lets the switch to the my-page tab complete before the selected tab is
        // read.
        RunningApp.idle(1500);
        assertEquals(TabIndicator.TabId.MY_PAGE, ((TabIndicator) main.findViewById(R.id.tab_indicator)).getSelectedTabId());
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Either no further start or a start of some other activity passes; only another stage-up
        // page fails the check.
        assertTrue(next == null || !StageUpActivity.class.getName().equals(next.intent.getComponent().getClassName()));
    }
}
