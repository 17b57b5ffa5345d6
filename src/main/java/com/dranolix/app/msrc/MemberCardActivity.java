/*
 * Renders a local HTML member card in a WebView and fills it with the user's name, kana,
 * 16-character card number and points from the launch Intent, plus a card brand list fetched
 * through ShopApi. After the first page load it polls the page until its setupScreen function
 * exists, then calls it; only after that call returns does the back key defer to the page's close
 * button. Page events arrive through CardJsBridge on the "android" interface and are routed to
 * screen tracking, the brightness sheet toggle, a main card change request, or finishing.
 * Brightness settings are saved on resume and restored on stop.
 */
package com.dranolix.app.msrc;

import app.api.ShopApi;
import card.CardBrandList;
import app.common.AppUtils;
import app.common.DialogUtils;
import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.device.BrightnessSettings;

import android.annotation.SuppressLint;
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

import java.util.Locale;

/**
 * メンバーカード画面
 */
public class MemberCardActivity extends AppCompatActivity {

    /**
     * Launch Intent, returned as the result data when the screen closes.
     */
    private Intent launchIntent;

    private WebView webView;
    /**
     * False until setupScreen has run in the page; decides whether the back key goes to the page
     * or to the default handling.
     */
    private boolean jsCloseReady;

    /**
     * Brightness helper created in onCreate; stays null if onCreate returned early, and every
     * sheet method then does nothing.
     */
    private BrightnessSettings bottomSheet;

    /**
     * True while the brightness is raised for the barcode; reset whenever settings are saved or
     * restored.
     */
    private boolean expanded = false;

    /**
     * Events the page can raise; the anonymous implementation in onCreate holds the handling.
     */
    private interface CardEventListener {
        void onClose();

        void onPageChanged(String pageId);

        void onBarcodeClick();

        void onMainCardChanged(String brandId);
    }

    /**
     * Static so it holds only the listener, not the activity; each method forwards one page call
     * to it.
     */
    @SuppressWarnings("UnusedDeclaration")
    private static class CardJsBridge {
        private final CardEventListener listener;

        private CardJsBridge(CardEventListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void clickClose() {
            listener.onClose();
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void didChangePage(String pageId) {
            listener.onPageChanged(pageId);
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void clickBarcode() {
            listener.onBarcodeClick();
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void changeMainCard(String brandId) {
            listener.onMainCardChanged(brandId);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK, launchIntent);
        finish();
        overridePendingTransition(AttrIds.closeEnterAnim, AttrIds.closeExitAnim);
    }

    private void showTitle(String title) {
        // Records the title as a screen view through the app's tracking; used on start and on each
        // page switch.
        AppUtils.getRunwayApp(this).trackScreen(title, false, true, this);
    }

    /**
     * Called from onResume: saves the current settings so pauseSheet can bring them back later.
     */
    private void resumeSheet() {
        if (bottomSheet == null) {
            return;
        }

        bottomSheet.saveSettings();
        expanded = false;
    }

    /**
     * Called from onStop: restores the settings saved on resume, so raised brightness does not
     * outlast the screen.
     */
    private void pauseSheet() {
        if (bottomSheet == null) {
            return;
        }

        bottomSheet.restoreSettings();
        expanded = false;
    }

    /**
     * Barcode tap: without permission to write settings the permission dialog is shown and the
     * state is left unchanged.
     */
    private void toggleSheetState() {
        if (bottomSheet == null) {
            return;
        }

        if (bottomSheet.canWriteSettings()) {
            // Flips the flag first, then acts on the old value: off raises brightness to 230, on
            // restores the saved settings.
            boolean isExpanded = expanded;
            expanded = !isExpanded;

            if (!isExpanded) {
                bottomSheet.setBrightness(230);
            } else {
                bottomSheet.restoreSettings();
            }
        } else {
            bottomSheet.showPermissionDialog();
        }
    }

    /**
     * 戻るキー押下。HTML側のメソッドのコール可否によってJavaScriptの実行を切り替えて本来の処理に対応する。
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Before setupScreen has run the page cannot handle closing, so the default back behaviour
        // is used.
        if (!jsCloseReady) {
            super.onBackPressed();
        } else {
            // Lets the page run its own close handling, which can reach clickClose through the
            // bridge.
            webView.evaluateJavascript("clickCloseButton();", null);
        }
    }

    /**
     * 初期化。
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityMemberCard);

        launchIntent = getIntent();
        if (launchIntent == null) {
            return;
        }

        // Each required extra is checked in turn; a missing or invalid one stops setup with an
        // empty screen.
        String userName = launchIntent.getStringExtra("user_name");
        if (userName == null || userName.isEmpty()) {
            return;
        }

        String userNameKana = launchIntent.getStringExtra("user_name_kana");
        if (userNameKana == null || userNameKana.isEmpty()) {
            return;
        }

        String userCardNo = launchIntent.getStringExtra("user_card_no");
        // The card number must be exactly 16 characters long.
        if (userCardNo == null || userCardNo.length() != 16) {
            return;
        }

        showTitle("\u4f1a\u54e1\u8a3c");

        // Defaults to 0 points when the extra is absent.
        Integer currentPoint = launchIntent.getIntExtra("user_current_point", 0);
        String defaultCardBrandId = launchIntent.getStringExtra("default_card_brand_id");

        // Reset here so the back key uses the default handling until the page is set up.
        jsCloseReady = false;

        bottomSheet = new BrightnessSettings(this);

        webView = findViewById(ResourceIds.memberCardWebViewId);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is enabled for the local card page.
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(String.format(Locale.US, "%s %s", settings.getUserAgentString(), AppUtils.getUserAgent(webView.getContext())));

        WebViewClient webViewClient = new WebViewClient() {
            // onPageFinished can fire more than once; this flag lets setup run only after the
            // first one.
            private boolean loaded = false;
            // Counts setupScreen checks across the polling loop.
            private int retryCount = 0;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loaded) {
                    return;
                }
                loaded = true;

                // Polls for setupScreen, then either shows an error or fetches the card brand
                // list.
                checkSetupScript(hasCard -> loadCardScreen(view, currentPoint, userCardNo, userName, userNameKana, defaultCardBrandId, hasCard));
            }

            // hasCard is false when the polling timed out or got no result; the error dialog then
            // closes the screen.
            private void loadCardScreen(WebView view, Integer currentPoint, String userCardNo, String userName, String userNameKana, String defaultCardBrandId, Boolean hasCard) {
                if (!hasCard) {
                    DialogUtils.showConfirm(view.getContext(), getResources().getString(StringRes.memberCardLoadError), this::closeScreenOnFailure);
                    return;
                }

                // The brand list arrives asynchronously and is passed straight to setupCardScreen.
                ShopApi.getUserCardBrandList(result -> setupCardScreen(view, currentPoint, userCardNo, userName, userNameKana, defaultCardBrandId, result));
            }

            // evaluateJavascript returns the result as a JSON string, so a defined function yields
            // "true".
            private void checkSetupScript(ValueCallback<Boolean> callback) {
                //noinspection SpellCheckingInspection
                getWebView(MemberCardActivity.this).evaluateJavascript("typeof setupScreen === 'function';", result -> onSetupCheckResult(callback, result));
            }

            // Example: retryCount goes 0 to 100 over the first 100 results, each non-"true" result
            // waiting 100 ms before a recheck, so the 101st result reports false after roughly 10
            // seconds. A null or empty result fails at once.
            private void onSetupCheckResult(ValueCallback<Boolean> callback, String result) {
                if (retryCount >= 100) {
                    callback.onReceiveValue(false);
                    return;
                }

                retryCount++;

                if (result == null || result.isEmpty()) {
                    callback.onReceiveValue(false);
                    return;
                }

                if (!result.equals("true")) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> waitForSetupScript(callback), 100);
                    return;
                }

                callback.onReceiveValue(true);
            }

            private void waitForSetupScript(ValueCallback<Boolean> callback) {
                checkSetupScript(callback);
            }

            // A null brand list shows the load error and closes the screen.
            private void setupCardScreen(WebView view, Integer currentPoint, String userCardNo, String userName, String userNameKana, String defaultCardBrandId, CardBrandList card) {
                if (card == null) {
                    DialogUtils.showConfirm(view.getContext(), getResources().getString(StringRes.memberCardLoadError), this::closeScreenOnNoData);
                    return;
                }

                // Locale.US grouping, so 12345 becomes "12,345"; the number is inserted without
                // escaping.
                String formattedPoint = String.format(Locale.US, "%,d", currentPoint);

                String cardBrandName = card.getBrandName();
                String cardColor = card.getCardColor();

                // A missing default brand is sent as an empty string instead of null.
                String defaultCardBrandIdValue = defaultCardBrandId != null ? defaultCardBrandId : "";

                // String values are escaped with StageUpActivity.escapeJsString before being
                // placed inside single quotes in the script.
                view.evaluateJavascript(
                        String.format(Locale.US, "setupScreen('%s', '%s', '%s', '%s', '%s', '%s', '%s');", StageUpActivity.escapeJsString(userCardNo), StageUpActivity.escapeJsString(userName), StageUpActivity.escapeJsString(userNameKana), formattedPoint, StageUpActivity.escapeJsString(cardBrandName), StageUpActivity.escapeJsString(cardColor), StageUpActivity.escapeJsString(defaultCardBrandIdValue)),
                        result -> markJsCloseReady(result)
                );
            }

            private void closeScreenOnNoData() {
                closeScreen(MemberCardActivity.this);
            }

            private void closeScreenOnFailure() {
                closeScreen(MemberCardActivity.this);
            }

            // Runs once setupScreen has executed, whatever it returned; from then on the back key
            // goes to the page.
            private void markJsCloseReady(@SuppressWarnings("UnusedParameters") String result) {
                setJsCloseReady(MemberCardActivity.this, true);
            }
        };
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts become app dialogs, and confirming them resolves the JsResult so the
                // page script continues.
                DialogUtils.showConfirm(view.getContext(), message, result::confirm);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Yes maps to confirm and No to cancel, so the page's confirm() gets true or
                // false.
                DialogUtils.showYesNoConfirm(view.getContext(), message, result::confirm, result::cancel);
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);

        CardEventListener event = new CardEventListener() {
            @Override
            public void onClose() {
                closeScreen(MemberCardActivity.this);
            }

            @Override
            public void onPageChanged(String pageId) {
                // Empty page ids are ignored; ids other than "default" and "cardViewer" are
                // ignored too.
                if (pageId.isEmpty()) {
                    return;
                }

                if (pageId.equals("default")) {
                    openScreen(MemberCardActivity.this, "\u4f1a\u54e1\u8a3c");
                } else if (pageId.equals("cardViewer")) {
                    openScreen(MemberCardActivity.this, "\u4f1a\u54e1\u8a3c\u30ab\u30fc\u30c9\u5909\u66f4");
                }
            }

            @Override
            public void onBarcodeClick() {
                toggleSheet(MemberCardActivity.this);
            }

            @Override
            public void onMainCardChanged(String brandId) {
                // The result arrives asynchronously; only a failure is reported to the user.
                ShopApi.setMainCardBrand(brandId, this::onMainCardChangeResult);
            }

            private void onMainCardChangeResult(@SuppressWarnings("BooleanParameter") Boolean result) {
                if (!result) {
                    // A plain notice: dismissing it does nothing further.
                    DialogUtils.showConfirm(getWebView(MemberCardActivity.this).getContext(), "\u30e1\u30a4\u30f3\u30ab\u30fc\u30c9\u306e\u5909\u66f4\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002", () -> doNothing());
                }
            }

            @SuppressWarnings("EmptyMethod")
            private void doNothing() {
            }
        };

        // Added before loadUrl so the page can call the bridge from its first load.
        webView.addJavascriptInterface(new CardJsBridge(event), "android");

        // The card page ships as an app asset.
        webView.loadUrl("file:///android_asset/html/member_card/index.html");
    }

    /**
     * Static helpers let the anonymous listeners reach activity members through an explicit
     * activity reference.
     */
    private static void closeScreen(MemberCardActivity activity) {
        activity.finishWithResult();
    }

    private static void openScreen(MemberCardActivity activity, String title) {
        activity.showTitle(title);
    }

    private static void toggleSheet(MemberCardActivity activity) {
        activity.toggleSheetState();
    }

    private static void setJsCloseReady(MemberCardActivity activity, boolean jsCloseReady) {
        activity.jsCloseReady = jsCloseReady;
    }

    private static WebView getWebView(MemberCardActivity activity) {
        return activity.webView;
    }

    /**
     * 画面再開時処理。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Saves brightness settings whenever the screen becomes active.
        resumeSheet();
    }

    /**
     * 画面非表示処理。
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Restores brightness when the screen is no longer visible.
        pauseSheet();
    }
}
