/*
 * Shows product reviews in a WebView. The page comes from an app endpoint keyed by the id extra,
 * and a close control fades in after one second. The close control and the back button both finish
 * with RESULT_OK and the launching intent. If the intent or id is missing, no page loads, but the
 * close control still works.
 */
package com.dranolix.app.msrc;

import app.web.WebViewUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AttrIds;
import app.config.ApiEndpoints;
import app.config.LayoutRes;
import app.config.ResourceIds;

/**
 * レビュー表示
 */
public class ReviewsActivity extends AppCompatActivity {
    private ConstraintLayout closeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reviews);

        Intent intent = getIntent();

        // The listener is attached before the intent and id checks, so closing works even when no
        // page is loaded.
        closeLayout = findViewById(ResourceIds.reviews_close_layout);
        closeLayout.setOnClickListener(v -> finishWithIntent(intent, v));
        closeLayout.setAlpha(0f);
        // The close control stays invisible for the first 1000 ms, then fades to full opacity over
        // 300 ms.
        closeLayout.animate()
                .setStartDelay(1000)
                .setDuration(300)
                .alpha(1.0f)
                .start();
        if (intent == null)
            return;

        String productId = intent.getStringExtra("id");
        if (productId == null || productId.isEmpty()){
            return;
        }
        String reviewUrl = ApiEndpoints.urlForApps + "/html/bazaarvoice?bv_product_id=" + productId;
        WebView wv = findViewById(ResourceIds.reviews_web_view);
        // The WebView is hidden until a page starts loading, and onPageStarted then fades it in
        // over 300 ms.
        wv.setAlpha(0f);
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewUtils.handlePageStarted(view);
                view.animate()
                        .setDuration(300)
                        .alpha(1.0f)
                        .start();
            }
        });
        wv.loadUrl(reviewUrl);
    }

    private void finishWithIntent(Intent intent, View view) {
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(AttrIds.stay, AttrIds.slide_down);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same listener as the close control, so both exits return the same
        // result.
        closeLayout.callOnClick();
    }
}
