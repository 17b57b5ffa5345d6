/*
 * Covers the guide activity and the web page shown inside MainActivity. The test checks the URL
 * each one loads, and for the guide, its analytics bridge and its answer to the EC servers'
 * basic-auth request. Link taps are simulated by calling the web view client's
 * shouldOverrideUrlLoading with a hand-made request. An outside link then opens the browser only
 * after the confirmation dialog's positive button; the negative button starts nothing.
 */
package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.mypage.MemberWebPagesTest;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** The guide page, the generic web page, links to the browser after confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class WebPagesTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    /** A tap on a link of the page: what the web view asks its client. */
    public static boolean tapLink(WebView webView, String url) {
        // The request mimics a user's tap: main frame, with a gesture, not a redirect, a GET, and
        // no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // true means the client handled the link itself, and the web view does not load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    /**
     * button is one of AlertDialog's BUTTON_ constants. The cast assumes the latest dialog is an
     * androidx AlertDialog, and the idle lets the click's work finish.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        RunningApp.idle(300);
    }

    @Test
    public void guidePageOpensExternalLinksInTheBrowserAfterConfirmation() {
        MainActivity main = RunningApp.startAtHome();
        String guide = StubServers.baseUrl() + "/ec/passport/mspassport/sp/index.html";
        // my page's point rule link
        main.openGuide(guide);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        GuideActivity page = Robolectric.buildActivity(GuideActivity.class, request.intent).setup().get();
        // Clearing the main activity's recorded starts leaves only what the guide page starts to
        // be read below.
        shadowOf(main).clearNextStartedActivities();
        WebView webView = page.findViewById(R.id.guideWebViewId);
        assertEquals(guide, shadowOf(webView).getLastLoadedUrl());
        // The guide registers its analytics bridge when it is created.
        assertNotNull(shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface"));

        // the EC servers' basic auth is answered with the EC credentials
        String[] given = new String[2];
        // This handler records the credentials given to proceed instead of sending them. The host
        // comes from the stub base URL, and the realm is "ec".
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                given[0] = user;
                given[1] = password;
            }
        }, Uri.parse(StubServers.baseUrl()).getHost(), "ec");
        // The credentials must be the EC user and password from the stub server's settings.
        assertEquals(StubServers.settings().get("getBasicUserForEc"), given[0]);
        assertEquals(StubServers.settings().get("getBasicPasswordForEc"), given[1]);

        String link = "https://www.fashionstore.example/privacypolicy.html";
        // true shows the link is kept out of the web view. The next line answers the confirmation
        // that the tap raised.
        assertTrue(tapLink(webView, link));
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Declining the confirmation starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
        // The return value was already checked, so this second tap only raises the dialog again.
        tapLink(webView, link);
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());

        // The close area finishes the guide page.
        page.findViewById(R.id.guideCloseLayoutId).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webViewPageLoadsInAppModeAndRoutesItsLinks() {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        // the home's user guide link
        main.openWebView(StubServers.baseUrl() + "/ec/support/userguide/07.html", false);
        RunningApp.waitFor("the web page", () -> MemberWebPagesTest.shownWebView(root) != null);
        WebView webView = MemberWebPagesTest.shownWebView(root);
        // The page is loaded with "?mode=app" appended to the given URL.
        assertEquals(StubServers.baseUrl() + "/ec/support/userguide/07.html?mode=app", shadowOf(webView).getLastLoadedUrl());
        RunningApp.settle(root);

        // a page the app has no screen for: the server says "browser", the user confirms
        String deal = StubServers.baseUrl() + "/ec/support/deal.html";
        // The link's target has no screen in the app, so the client hands it on and the server's
        // answer decides to use the browser.
        assertTrue(tapLink(webView, deal));
        // The dialog comes only after the server answers, so the test waits for it. The null check
        // covers the time before any dialog exists.
        RunningApp.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        // The web page is shown inside MainActivity, so the browser intent is recorded on
        // MainActivity.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(deal, browser.getDataString());
    }
}
