/*
 * Plays one product movie full screen in a WebView, with a model-size caption above it. The movie
 * ID from "movie_id" goes to BaseScreen.buildMovieHtml, and that HTML is loaded with JavaScript
 * enabled. The WebView starts transparent and fades in a short time after the page starts loading.
 * The close button and the back key both finish with RESULT_OK and the launching intent.
 */
package com.dranolix.app.msrc;

import app.web.WebViewUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Locale;

import app.config.AttrIds;
import app.config.BaseScreen;
import app.config.LayoutRes;
import app.config.ResourceIds;

/**
 * 商品詳細動画全画面表示画面.
 */
public class ProductDetailFullIScreenMovieActivity extends AppCompatActivity {
    /** 閉じるボタン. */
    private ConstraintLayout closeButton;

    /**
     * 終了する.
     * @param intent インテント.
     * @param view ビュー.
     */
    private void finishWithResult(final Intent intent, View view) {
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(AttrIds.closeEnter, AttrIds.closeExit);
    }

    @Override
    public void onBackPressed() {
        // Sends back presses through the close button's listener, so both paths finish the same
        // way.
        closeButton.callOnClick();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.productDetailFullScreenMovie);
        final Intent intent = getIntent();
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(ResourceIds.fullScreenMovieCloseButton);
        closeButton = constraintLayout;
        // Wired before the extras are checked, so close still works when no movie ID is given.
        constraintLayout.setOnClickListener(view -> finishWithResult(intent, view));
        if (intent == null) {
            return;
        }
        String movieId = intent.getStringExtra("movie_id");
        if (movieId == null || movieId.isEmpty()) {
            // With no movie ID, the caption and WebView are never set up.
            return;
        }
        String modelHeightAndSize = intent.getStringExtra("model_height_and_size");
        ((TextView) findViewById(ResourceIds.fullScreenMovieModelSize)).setText(modelHeightAndSize);
        WebView webView = (WebView) findViewById(ResourceIds.fullScreenMovieWebView);
        // Keeps the WebView hidden until the fade-in in onPageStarted.
        webView.setAlpha(0.0f);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Adds a fixed app token in parentheses after the WebView's default user agent string.
        settings.setUserAgentString(String.format(Locale.US, "%s (RcAppAndroid/1.0)", settings.getUserAgentString()));
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                WebViewUtils.handlePageStarted(view);
                // Waits 1000 ms, then fades to full opacity over 300 ms, so the page stays hidden
                // for about its first second of loading.
                view.animate().setStartDelay(1000L).setDuration(300L).alpha(1.0f).start();
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A new ARGB_8888 bitmap starts fully transparent. This 1x1 image replaces the
                // default poster the WebView shows before a video plays.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Loads the generated markup as inline HTML encoded as UTF-8. No page URL is fetched for
        // it.
        webView.loadData(BaseScreen.buildMovieHtml(movieId), "text/html", "UTF-8");
    }
}
