package app.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunningApp;
import com.dranolix.app.msrc.WebPagesTest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** The member web pages, each in the member's web session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class MemberWebPagesTest {

    @Before
    public void resetServers() {
        RunningApp.servers();
        StubServers.reset();
    }

    public static WebView shownWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = shownWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page as the web view asks for it: GET with the cookies the app holds for that URL. */
    static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void memberPagesLoadTheirEcPagesInTheMembersSession() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "taro@example.com", "taro-pass-2");

        // the rows of my page and of the settings list
        Runnable[] opens = {main::showAccountUpdater, main::showAddressBook, main::showMailMagazine,
                main::showPaymentSettings, main::showResign, main::showRunwayPassport};
        String[] paths = {"/ap/member/account/updater", "/ap/member/addressbook/list", "/ap/member/mag/entry",
                "/ap/member/paymentSetting", "/ap/member/account/unregister", "/cts/memberclub/"};
        for (int i = 0; i < opens.length; i++) {
            String url = StubServers.baseUrl() + "/ec" + paths[i];
            opens[i].run();
            RunningApp.waitFor(paths[i], () -> shownWebView(root) != null && url.equals(shadowOf(shownWebView(root)).getLastLoadedUrl()));
            assertTrue(paths[i], fetch(url).contains("佐藤 太郎 様"));
            RunningApp.settle(root);
            main.navigateBack();
            RunningApp.settle(root);
        }
        // on the account updater a link outside its flow is opened in the browser once the user
        // confirms, and a link within the flow stays in the web view. The app reads only the
        // link's path, so the links have the shop's own form (the stub serves its pages under /ec).
        String updater = StubServers.baseUrl() + "/ec/ap/member/account/updater";
        main.showAccountUpdater();
        RunningApp.waitFor("the updater", () -> shownWebView(root) != null && updater.equals(shadowOf(shownWebView(root)).getLastLoadedUrl()));
        RunningApp.settle(root);
        assertTrue(WebPagesTest.tapLink(shownWebView(root), "https://shop.example/ap/member/top"));
        assertTrue(RunningApp.answerDialog().contains("ブラウザ起動"));
        assertEquals("https://shop.example/ap/member/top", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(WebPagesTest.tapLink(shownWebView(root), "https://shop.example/ap/member/account/updater/confirm"));

        // without the session cookie the server shows no member page
        CookieManager.getInstance().removeAllCookies(null);
        assertEquals(-1, fetch(StubServers.baseUrl() + "/ec/ap/member/paymentSetting").indexOf("佐藤"));
    }
}
