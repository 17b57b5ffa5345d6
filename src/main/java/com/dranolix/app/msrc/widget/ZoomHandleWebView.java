/*
 * A WebView that allows pinch zoom without showing zoom buttons, opens pages zoomed out to fit its
 * width, and hides both scrollbars. Both shorter constructors chain into the four-argument one, so
 * the settings are applied once, whichever constructor layout inflation uses.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ZoomHandleWebView extends WebView {
    public ZoomHandleWebView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        setupWebView();
    }

    public ZoomHandleWebView(Context context, AttributeSet attr, int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    public ZoomHandleWebView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * WebViewのセットアップ
     */
    private void setupWebView() {
        WebSettings settings = getSettings();
        // Built-in zoom enables the pinch gesture; turning off the display controls below keeps
        // the gesture but hides the on-screen buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
