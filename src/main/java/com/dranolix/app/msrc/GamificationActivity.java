/*
 * Shows a roulette web page in a WebView and, once the page's script reports a game start through
 * the "android" bridge, asks ShopApi for the outcome and hands it back to the page as a script
 * call. loadRouletteUrl uses BrandRegistry's last check time and expiry date to choose between
 * exposing that bridge and loading the page in its finished state with monthly totals saved in
 * AppPrefs. requestGameResult stores a new expiry date and new totals on a fresh result, and
 * loadRouletteUrl reads them on later launches. The back key, the close button and the error
 * dialog all close through the close layout's click listener, which returns the launch Intent with
 * RESULT_OK.
 */
package com.dranolix.app.msrc;

import app.api.ShopApi;
import app.common.AppUtils;
import app.common.DateUtils;
import app.config.ApiEndpoints;
import app.config.AppPrefs;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.product.GameResult;
import app.product.PlayResult;
import app.web.WebViewUtils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Date;
import java.util.Locale;

/**
 * Gamificationゲーム画面
 */
public class GamificationActivity extends BaseActivity {

    /**
     * Base page URL that already carries a query string, so loadRouletteUrl adds its parameters
     * with "&" rather than "?".
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String ROULETTE_URL = ApiEndpoints.urlForApps + "/gamification/v1/roulette.html?system=android";

    /**
     * Layout made visible shortly after the page reports a game start, and hidden again once the
     * result or done view has been drawn.
     */
    private ConstraintLayout contentLayout;
    private WebView webView;
    private ConstraintLayout closeLayout;

    /**
     * Intent this activity was started with; it is handed back unchanged as the result data when
     * the screen closes.
     */
    private Intent launchIntent;

    /**
     * Callback type for GameJsBridge; loadRouletteUrl supplies requestGameResult as its
     * implementation.
     */
    @SuppressWarnings("UnusedDeclaration")
    private interface GameStartListener {
        void onGameStart();
    }

    /**
     * Object exposed to page JavaScript under the name "android" only while the game can still be
     * played; it forwards gameStart to the stored callback.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private class GameJsBridge {
        private GameStartListener callback;

        private GameJsBridge(GameStartListener callback) {
            this.callback = callback;
        }

        // Called from page script; WebView runs such bridge methods off the UI thread, which is
        // why requestGameResult posts its UI work to the main looper.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void gameStart() {
            callback.onGameStart();
        }
    }

    /**
     * 戻るキー押下。
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Routes the back key through the same close handler as the close button, so the result is
        // set and the close animation plays.
        closeLayout.callOnClick();
    }

    /**
     * 初期化。
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityGamification);

        // With no launch Intent setup stops here, leaving the WebView blank and the close layout
        // without a listener.
        launchIntent = getIntent();
        if (launchIntent == null) {
            return;
        }

        contentLayout = findViewById(ResourceIds.contentLayoutId);

        webView = findViewById(ResourceIds.webViewId);
        // Kept fully transparent until onPageStarted fades it in.
        webView.setAlpha(0f);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends the app's own user agent to the WebView default, separated by a space, so the
        // server can recognise requests from the app.
        settings.setUserAgentString(String.format(Locale.US, "%s %s", settings.getUserAgentString(), AppUtils.getUserAgent(this)));

        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewUtils.handlePageStarted(view);
                // Fades the page in over 300 ms after a 1000 ms delay, starting from the alpha of
                // 0 set in onCreate.
                view.animate().setStartDelay(1000).setDuration(300).alpha(1f).start();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation the page starts is turned into a confirmation to open it in an
                // external browser; the WebView itself stays on the roulette page.
                confirmOpenInBrowser(request.getUrl().toString());
                // Returning true cancels the load inside the WebView.
                return true;
            }

            private void confirmOpenInBrowser(final String url) {
                // Non-cancelable dialog: only the positive button opens the browser, and the
                // negative button just dismisses it.
                new AlertDialog.Builder(GamificationActivity.this).setTitle("\u30d6\u30e9\u30a6\u30b6\u8d77\u52d5")
                        .setMessage("Web\u30b5\u30a4\u30c8\u3092\u30d6\u30e9\u30a6\u30b6\u3067\u958b\u304d\u307e\u3059\u3002\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f")
                        .setPositiveButton("\u306f\u3044", (dialog, id) -> openInBrowser(url, dialog, id))
                        .setNegativeButton("\u3044\u3044\u3048", null)
                        .setCancelable(false)
                        .show();
            }

            private void openInBrowser(String url, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id) {
                // Hands the URL to whatever app handles ACTION_VIEW; if none is installed the
                // exception is swallowed and nothing happens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 対応するアプリがない場合は何もしない
                }
            }
        };
        webView.setWebViewClient(client);

        // Builds and loads the URL, and registers the game bridge if the game is still playable.
        loadRouletteUrl();

        closeLayout = findViewById(ResourceIds.closeLayoutId);
        closeLayout.setOnClickListener(this::finishWithResult);
    }

    /**
     * Example: the URL becomes the base URL plus "&dt=" and the last check time as 14 digits; when
     * play is already over it gains "&done=1" and, if saved, "&this_month_total=" and
     * "&next_month_total=".
     */
    private void loadRouletteUrl() {
        Date lastCheckTime = BrandRegistry.getInstance().getLastCheckTime();
        //noinspection SpellCheckingInspection
        String url = String.format(Locale.US, "%s&dt=%s", ROULETTE_URL, DateUtils.formatDate(lastCheckTime, "yyyyMMddHHmmss"));

        Date expiryDate = BrandRegistry.getInstance().getExpiryDate();

        // No stored expiry date, or a negative compareDekad result between the expiry date and the
        // last check time, means the game can be played again.
        if (expiryDate == null || DateUtils.compareDekad(expiryDate, lastCheckTime) < 0) {
            // The bridge must be added before loadUrl so the page's script can see the "android"
            // object on this load.
            webView.addJavascriptInterface(new GameJsBridge(this::requestGameResult), "android");
        } else {
            // Played already: the page is told to show its finished view instead of a playable
            // game.
            url = String.format(Locale.US, "%s&done=1", url);

            Integer thisMonthTotal = AppPrefs.getThisMonthTotalPoint();
            Integer nextMonthTotal = AppPrefs.getNextMonthTotalPoint();

            // Totals are sent only when both are stored and AppPrefs reports they were saved on
            // the expiry date, so totals from another period are not shown.
            if (thisMonthTotal != null && nextMonthTotal != null && AppPrefs.isMonthTotalSavedOn(expiryDate)) {
                url = String.format(Locale.US, "%s&this_month_total=%d&next_month_total=%d", url, thisMonthTotal, nextMonthTotal);
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Posted from requestGameResult so the view change runs on the main thread.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shared close path for the close button, back key and error dialog.
     */
    private void finishWithResult(View view) {
        // Returns the launch Intent as the result data, so the caller gets its own extras back.
        setResult(RESULT_OK, launchIntent);
        finish();
        // Called right after finish so the close enter and exit animations replace the default
        // transition.
        overridePendingTransition(AttrIds.closeEnterAnim, AttrIds.closeExitAnim);
    }

    /**
     * Runs when the page calls gameStart: shows the content layout, logs the optional start event,
     * then asks ShopApi for the outcome.
     */
    private void requestGameResult() {
        // A 100 ms delay on the main looper, because the bridge call arrives on a background
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(this::showContent, 100);

        // Name of an analytics event passed in by the caller; it is logged only when non-empty.
        String eventName = launchIntent.getStringExtra("event_game_start");
        if (eventName != null && !eventName.isEmpty()) {
            AppUtils.getRunwayApp(this).logFirebaseEvent(eventName, null);
        }

        ShopApi.GameStartCallback callback = new ShopApi.GameStartCallback() {
            @Override
            public void onSuccess(GameResult result) {
                // The server reports the game was already played, so the done view is drawn from
                // stored totals rather than from a new result.
                if (result.getDone()) {
                    Date expiryDate = BrandRegistry.getInstance().getExpiryDate();

                    Integer thisMonthTotal = AppPrefs.getThisMonthTotalPoint();
                    Integer nextMonthTotal = AppPrefs.getNextMonthTotalPoint();

                    // Same checks as loadRouletteUrl; if any total is missing or was saved on
                    // another date the page gets null, null.
                    final String script = expiryDate != null && thisMonthTotal != null && nextMonthTotal != null && AppPrefs.isMonthTotalSavedOn(expiryDate)
                            ? String.format(Locale.US, "makeDoneView(%d, %d);", thisMonthTotal, nextMonthTotal)
                            : "makeDoneView(null, null);";
                    // Once the page script has run, the callback closes the game.
                    webView.evaluateJavascript(script, this::onDoneViewResult);
                } else {
                    PlayResult playResult = result.getResult();
                    // A result that is neither done nor carries a play result is treated like a
                    // connection failure.
                    if (playResult == null) {
                        showConnectionError();
                        return;
                    }

                    Date playedDate = playResult.getPlayedDate();
                    Integer point = playResult.getPoint();
                    Integer thisMonthTotalPoint = playResult.getThisMonthTotalPoint();
                    Integer nextMonthTotalPoint = playResult.getNextMonthTotalPoint();

                    // The played date becomes the new expiry date and the date the totals were
                    // saved, so later checks in loadRouletteUrl see this game as already played.
                    BrandRegistry.getInstance().setExpiryDate(playedDate);
                    AppPrefs.saveThisMonthTotalPoint(thisMonthTotalPoint);
                    AppPrefs.saveNextMonthTotalPoint(nextMonthTotalPoint);
                    AppPrefs.saveMonthTotalPointDate(playedDate);

                    // The prize text goes into the script as-is through %s, with no quotes added
                    // here.
                    String title = playResult.getPrize().toSqlLiteral();

                    // Through %d a null Integer point or total is written as null, which the page
                    // script receives as a JavaScript null.
                    String script = String.format(Locale.US, "makeResultView(%s, %d, %d, %d);", title, point, thisMonthTotalPoint, nextMonthTotalPoint);
                    webView.evaluateJavascript(script, this::onResultViewResult);
                }
            }

            private void onDoneViewResult(@SuppressWarnings("unused") String result) {
                closeGame();
            }

            private void onResultViewResult(@SuppressWarnings("unused") String result) {
                closeGame();
            }

            // Removes the "android" bridge once a result has been shown, so the page cannot start
            // another game through it, and hides the content layout.
            private void closeGame() {
                webView.removeJavascriptInterface("android");
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String errorReason) {
                showConnectionError();
            }

            // The error dialog's callback closes the whole screen through the close layout.
            private void showConnectionError() {
                showAlertWithListener("\u63a5\u7d9a\u30a8\u30e9\u30fc", "\u7533\u3057\u8a33\u3054\u3056\u3044\u307e\u305b\u3093\u3002\u63a5\u7d9a\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30a4\u30f3\u30bf\u30fc\u30cd\u30c3\u30c8\u63a5\u7d9a\u3092\u3054\u78ba\u8a8d\u306e\u3046\u3048\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002", this::onErrorDismissed);
            }

            private void onErrorDismissed(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
                closeLayout.callOnClick();
            }
        };

        // The request is started after the callback is built; every outcome ends in either a page
        // script call or the error dialog.
        ShopApi.startGame(callback);
    }
}
