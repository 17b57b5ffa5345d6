/*
 * Shows the page named by the launch Intent's "url" extra in a WebView with JavaScript on and an
 * analytics bridge, and keeps each link the page follows out of the WebView by offering to open it
 * in an external browser. HTTP authentication requests get the app's basic-auth credentials only
 * for the host of that starting URL. The close layout, also reached by the back key, finishes with
 * RESULT_OK and the launch Intent.
 */
package com.dranolix.app.msrc;

import app.analytics.AnalyticsBridge;
import app.common.AppUtils;
import app.config.ApiEndpoints;
import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.web.WebViewUtils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;

/**
 * ガイド画面
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * Close control; the back key triggers its click listener too.
     */
    private ConstraintLayout closeLayout;

    /**
     * 初期化。
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityGuide);

        final Intent intent = getIntent();
        closeLayout = findViewById(ResourceIds.guideCloseLayoutId);
        // The listener is set before any early return, so the screen can still be closed when the
        // Intent or URL is missing.
        closeLayout.setOnClickListener(v -> finishWithIntent(intent, v));

        if (intent == null) {
            return;
        }

        // Required extra; when it is null or empty the WebView is never set up and stays blank.
        String url = intent.getStringExtra("url");
        if (url == null || url.isEmpty()) {
            return;
        }

        WebView view = findViewById(ResourceIds.guideWebViewId);
        // Transparent until onPageStarted fades it in.
        view.setAlpha(0f);

        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends the app's user agent to the WebView default, separated by a space.
        settings.setUserAgentString(String.format(Locale.US, "%s %s", settings.getUserAgentString(), AppUtils.getUserAgent(this)));

        // Exposes AnalyticsBridge to page script under the name "AnalyticsWebInterface" before the
        // page loads.
        view.addJavascriptInterface(new AnalyticsBridge(this), "AnalyticsWebInterface");

        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewUtils.handlePageStarted(view);
                // Fade-in of 300 ms after a 1000 ms delay.
                view.animate().setStartDelay(1000).setDuration(300).alpha(1f).start();
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation the page starts is offered to an external browser, so the
                // WebView only ever shows the starting URL.
                confirmOpenInBrowser(request.getUrl().toString());
                // True cancels the load inside the WebView.
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, @SuppressWarnings("NullableProblems") HttpAuthHandler handler, String host, String realm) {
                // 認証情報は読み込んだURLと同じホストにだけ渡す
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    // Host matching is case-insensitive; if the starting URL has no host,
                    // equalsIgnoreCase gets null and the request is cancelled.
                    handler.proceed(ApiEndpoints.basicUserForEc, ApiEndpoints.basicPasswordForEc);
                } else {
                    // Cancelling leaves the page unauthenticated instead of sending credentials to
                    // a foreign host.
                    handler.cancel();
                }
            }

            private void confirmOpenInBrowser(final String url) {
                // Non-cancelable dialog; only the positive button leads to openInBrowser.
                new AlertDialog.Builder(GuideActivity.this).setTitle("\u30d6\u30e9\u30a6\u30b6\u8d77\u52d5")
                        .setMessage("Web\u30b5\u30a4\u30c8\u3092\u30d6\u30e9\u30a6\u30b6\u3067\u958b\u304d\u307e\u3059\u3002\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f")
                        .setPositiveButton("\u306f\u3044", (dialog, id) -> openInBrowser(url, dialog, id))
                        .setNegativeButton("\u3044\u3044\u3048", null)
                        .setCancelable(false)
                        .show();
            }

            private void openInBrowser(String url, @SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id) {
                // If no app handles ACTION_VIEW for the URL, the exception is caught and nothing
                // happens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 対応するアプリがない場合は何もしない
                }
            }
        };
        view.setWebViewClient(client);

        view.loadUrl(url);
    }

    /**
     * 戻るキー押下。
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Back key goes through the close layout so the result and close animation are applied.
        closeLayout.callOnClick();
    }

    private void finishWithIntent(Intent intent, View view) {
        // Hands the launch Intent back with RESULT_OK; it may be null if none was present.
        setResult(RESULT_OK, intent);
        finish();
        // Replaces the default transition with the close animations; it must come after finish.
        overridePendingTransition(AttrIds.closeEnterAnim, AttrIds.closeExitAnim);
    }
}
