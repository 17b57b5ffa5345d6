package com.dranolix.app.msrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import app.mypage.MyPageFragmentTest;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class MemberCardActivityTest {

    @Before
    public void resetServers() {
        StubServers.reset();
    }

    /** Calls a method of the JavaScript bridge the way the card page does. */
    private static void callPage(ShadowWebView web, String method, String... args) throws Exception {
        Object bridge = web.getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    private static int brightness() throws Exception {
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    /**
     * Changes a field of a seed member until the next reset. The stub data's JSONObject comes from
     * another class loader than the test's, so it is reached by reflection.
     */
    private static void setMemberValue(String loginId, String field, String value) throws Exception {
        Object member = StubServers.data().getClass().getMethod("member", String.class).invoke(StubServers.data(), loginId);
        member.getClass().getMethod("put", String.class, Object.class).invoke(member, field, value);
    }

    /** Opens the card from the member row of my page and lets the loaded page be filled. */
    private static ActivityController<MemberCardActivity> openCard(MainActivity main, View root) {
        RunningApp.click(root, "ゴールド会員 VIPまであと12,000円");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberCardActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MemberCardActivity> controller = Robolectric.buildActivity(MemberCardActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(R.id.memberCardWebViewId);
        ShadowWebView web = shadowOf(webView);
        assertEquals("file:///android_asset/html/member_card/index.html", web.getLastLoadedUrl());

        // the page has loaded and its setupScreen exists: the activity fills it
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals("typeof setupScreen === 'function';", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        RunningApp.waitFor("the card data", () -> web.getLastEvaluatedJavascript().startsWith("setupScreen("));
        return controller;
    }

    /**
     * The member row of my page opens the card; the page gets the member and the card brands of
     * get_user_card_brand_list, changes the main card on the server, and the barcode raises the
     * screen brightness and restores it.
     */
    @Test
    public void memberCardShowsCardsChangesMainCardAndRaisesBrightness() throws Exception {
        MainActivity main = RunningApp.startAtHome();
        View root = MyPageFragmentTest.openMyPage(main);
        // the user has let the app change system settings
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);

        ActivityController<MemberCardActivity> controller = openCard(main, root);
        ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.memberCardWebViewId));
        assertEquals("setupScreen('8000000000000001', '山田 花子', 'ヤマダ ハナコ', '1,200', 'MK000,MK010', '#1F2A44,#D9C7A7', 'MK000');",
                web.getLastEvaluatedJavascript());

        callPage(web, "changeMainCard", "MK010");
        RunningApp.waitFor("the new main card", () -> StubServers.data().memberValue("hanako@example.com", "stage").contains("\"brand_id\":\"MK010\""));
        // a brand the member holds no card of is refused
        callPage(web, "changeMainCard", "MK020");
        RunningApp.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RunningApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("メインカードの変更に失敗しました。"));
        ShadowDialog.getLatestDialog().dismiss();

        callPage(web, "clickBarcode");
        assertEquals(230, brightness());
        callPage(web, "clickBarcode");
        assertEquals(100, brightness());
        callPage(web, "clickBarcode");
        controller.pause().stop();
        assertEquals(100, brightness());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

        callPage(web, "clickClose");
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    /** A family name with an apostrophe reaches the card page's script escaped. */
    @Test
    public void memberCardEscapesAnApostropheInTheName() throws Exception {
        setMemberValue("hanako@example.com", "family_name", "O'Neill");
        MainActivity main = RunningApp.startAtHome();
        View root = main.getWindow().getDecorView();
        RunningApp.login(main, "hanako@example.com", "hanako-pass-1");
        root.findViewById(R.id.tab_my_page).performClick();
        RunningApp.waitFor("the member greeting", () -> RunningApp.find(root, "O'Neill 花子さん、こんにちは") != null);
        RunningApp.settle(root);
        ActivityController<MemberCardActivity> controller = openCard(main, root);
        assertEquals("setupScreen('8000000000000001', 'O\\'Neill 花子', 'ヤマダ ハナコ', '1,200', 'MK000,MK010', '#1F2A44,#D9C7A7', 'MK000');",
                shadowOf((WebView) controller.get().findViewById(R.id.memberCardWebViewId)).getLastEvaluatedJavascript());
    }
}
