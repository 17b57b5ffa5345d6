/*
 * Full-screen stage-up page. A bundled HTML file chosen by the member stage is loaded in a
 * WebView, and the activity polls until the page defines setupScreen, then calls it with the brand
 * ID, stage and user name from the launching intent. The page reports the user's choice through
 * the JsBridge object named android, which either just closes or closes and then opens the brand's
 * My Page section in the main activity. Every close through finishWithOpenBrand first registers
 * the popup with ShopApi and returns the launching intent with an open_brand flag.
 */
package com.dranolix.app.msrc;

import app.common.AppUtils;
import app.common.DialogUtils;
import app.api.ShopApi;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.mypage.PointTabHolder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StageUpActivity extends AppCompatActivity {

    private WebView webView;
    private String brandId;
    private int memberStage;
    private boolean closeOnBack;
    private Intent intent;

    /**
     * Stages 1 to 3 pick the page suffix; any other stage, including the default 0, gets null from
     * the map and formats as index-null.html.
     */
    private static final Map<Integer, String> stageNames = new HashMap<Integer, String>() {{
        put(1, "vip");
        put(2, "gold");
        put(3, "silver");
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityStageUp);
        intent = getIntent();
        if (intent == null){
            return;
        }

        // Without a user name the layout stays blank: the WebView is not set up, no page loads and
        // back behaves normally.
        String userName = intent.getStringExtra("user_name");
        if (userName == null || userName.isEmpty()){
            return;
        }

        brandId = intent.getStringExtra("brand_id");
        memberStage = intent.getIntExtra("member_stage", 0);
        closeOnBack = false;

        // WebView 初期化
        webView = findViewById(ResourceIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends the app's own agent text to the WebView's default user agent.
        settings.setUserAgentString(String.format(Locale.US, "%s %s", settings.getUserAgentString(), AppUtils.getUserAgent(webView.getContext())));

        // WebViewClient 設定
        webView.setWebViewClient(new WebViewClient() {
            // onPageFinished can fire more than once for a page; loaded limits the setup check to
            // the first time.
            private boolean loaded = false;
            // Counts setupScreen checks for this page across the whole poll chain.
            private int retryCount = 0;

            private void close(){
                StageUpActivity.this.finishWithOpenBrand(false);
            }

            private void allowCloseOnBack(String result){
                StageUpActivity.this.closeOnBack = true;
            }

            // A false result shows the load error and closes with open_brand false. Otherwise
            // setupScreen gets the stage as a quoted decimal string, and once that script returns,
            // back presses close through finishWithOpenBrand.
            private void onSetupChecked(WebView view, String userName, Boolean result){
                if (!result) {
                    DialogUtils.showConfirm(view.getContext(), getResources().getString(StringRes.pageLoadError), () -> {
                        close();
                    });
                    return;
                }

                String js = String.format(Locale.US, "setupScreen('%s', '%d', '%s');", escapeJsString(StageUpActivity.this.brandId), StageUpActivity.this.memberStage, escapeJsString(userName));
                view.evaluateJavascript(js, result2 -> {
                    allowCloseOnBack(result2);
                });
            }

            private void checkAgain(ValueCallback<Boolean> callback) {
                evaluateSetupScreen(callback);
            }

            // evaluateJavascript hands back the JSON text of the expression, so a defined function
            // gives "true" and an undefined one gives "false", which is checked again 100 ms
            // later. A null or empty result fails at once. The count is tested before it is
            // raised, so after 100 checks that did not give "true", the next result is ignored and
            // false is reported, about ten seconds of delays plus script time.
            private void onSetupCheckResult(ValueCallback<Boolean> callback, String result) {
                if (retryCount >= 100) {
                    callback.onReceiveValue(false);
                    return;
                }
                retryCount++;

                if (result != null && !result.isEmpty()) {
                    if (!result.equals("true")) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            checkAgain(callback);
                        }, 100);
                        return;
                    }

                    callback.onReceiveValue(true);
                } else {
                    callback.onReceiveValue(false);
                }
            }

            private void evaluateSetupScreen(ValueCallback<Boolean> callback) {
                webView.evaluateJavascript("typeof setupScreen === 'function';", result -> {
                    onSetupCheckResult(callback, result);
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loaded){
                    return;
                }

                loaded = true;
                evaluateSetupScreen(result -> {
                    onSetupChecked(view, userName, result);
                });
            }
        });

        // WebChromeClient 設定
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView that the app shows the dialog; the page's alert
                // stays blocked until the dialog calls result.confirm.
                DialogUtils.showConfirm(view.getContext(), message, result::confirm);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Yes confirms and no cancels, so the page's confirm() returns true or false.
                DialogUtils.showYesNoConfirm(view.getContext(), message, result::confirm, result::cancel);
                return true;
            }
        });

        // JavaScript Callable エンドポイント追加
        webView.addJavascriptInterface(new JsBridge(new Listener() {
            @Override
            public void onClose() {
                finishWithOpenBrand(false);
            }

            @Override
            public void onShowCard() {
                finishAndOpenBrand();
            }
        }), "android");

        //　HTML ファイル読み込み
        String filename = String.format("file:///android_asset/html/stageup/index-%s.html", stageNames.get(memberStage));
        webView.loadUrl(filename);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again, so O'Neil becomes O\'Neil. A null value stays null, and String.format
        // then writes the text null into the script.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onBackPressed() {
        // Until setupScreen has run, back finishes the normal way, without the open_brand result
        // and without registering the popup.
        if (!closeOnBack) {
            super.onBackPressed();
            return;
        }

        finishWithOpenBrand(false);
    }

    /**
     * Finishes with open_brand true, then after 500 ms, through the handler from
     * AppUtils.createMainHandler, asks the main activity held by BrandRegistry to show this
     * brand's My Page section with a PointTabHolder. Nothing opens if no main activity is
     * registered.
     */
    private void finishAndOpenBrand(){
        finishWithOpenBrand(true);

        StageUpActivity activity = this;
        Handler handler = AppUtils.createMainHandler();
        handler.postDelayed(() -> {
            activity.openBrandScreen();
        }, 500);
    }

    /**
     * registerBrand runs first, even when there is no launch intent and the activity then stays
     * open. The result is the launching intent itself with open_brand added, and the exit uses the
     * slide-down animation.
     */
    private void finishWithOpenBrand(boolean flag){
        registerBrand();

        Intent data = getIntent();
        if (data == null){
            return;
        }

        data.putExtra("open_brand", flag);
        setResult(RESULT_OK, data);

        finish();
        overridePendingTransition(AttrIds.finishEnter, AttrIds.slideDownExit);
    }

    private void registerBrand(){
        StageUpActivity activity = this;
        // Only a false answer leads to a dialog, in showRegisterFailure.
        ShopApi.setStageUpPopup(activity.brandId, (flag) -> {
            activity.showRegisterFailure(flag);
        });
    }

    private void showRegisterFailure(Boolean flag){
        // This activity has already finished by the time the answer comes, so the main activity
        // shows the failure.
        MainActivity mainActivity = BrandRegistry.getInstance().getActivity();
        if (!flag && mainActivity != null){
            DialogUtils.showConfirm(mainActivity, "ステージアップポップアップの登録に失敗しました。", StageUpActivity::doNothing);
        }
    }

    private static void doNothing(){}

    private void openBrandScreen(){
        MainActivity mainActivity = BrandRegistry.getInstance().getActivity();
        if (mainActivity == null){
            return;
        }

        mainActivity.showMyPageSection(brandId, new PointTabHolder());
    }

    private interface Listener {
        void onClose();
        void onShowCard();
    }

    private static class JsBridge {

        private final Listener listener;

        private JsBridge(Listener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void clickClose() {
            listener.onClose();
        }

        @JavascriptInterface
        public void clickShowCard() {
            listener.onShowCard();
        }
    }
}
