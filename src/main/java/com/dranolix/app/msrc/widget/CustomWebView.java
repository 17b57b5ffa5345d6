/*
 * Wraps a WebView built in code together with an update panel that can take its place. The panel
 * holds a message and a black button, is added after the WebView and starts GONE. The constructor
 * reads optional width and height attributes for the WebView and sizes the panel to the display
 * height minus the status bar, action bar and tab bar. The context must be MainActivity. Most
 * public methods forward to the inner WebView. setUpDateButtonVisibility swaps the WebView for the
 * panel and keeps the panel shown until reload. Touches on the WebView stop a registered parent
 * ScrollView from intercepting them.
 */
package com.dranolix.app.msrc.widget;

import app.common.AppUtils;
import app.common.DisplayUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranolix.app.msrc.MainActivity;

import java.util.Locale;

import app.config.AttrIds2;
import app.config.DimenIds;
import app.config.StringRes;

/*
 * カスタムウェブビュー
 *   更新案内パネルの表示切り替えと
 *   親スクロールビューとのタッチ制御を行う
 */
public class CustomWebView extends LinearLayout {

    private final WebView webView;

    /**
     * While this is null, touches on the WebView are not shielded from a parent scroller.
     */
    private ScrollView parentScrollView;

    /**
     * Set when the panel is shown. While it is true, requests to show the WebView again are
     * ignored; only reload clears it.
     */
    private boolean upDateButtonShown = false;
    private final LinearLayout upDatePanel;
    /**
     * Handed out by getUpDataButton. Nothing here attaches a click listener, so callers must
     * attach one.
     */
    private final Button upDataButton;

    // 最後に読み込みを指示したURL
    private String currentUrl;

    public CustomWebView(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
    }

    public CustomWebView(final Context context, final AttributeSet attr, final int defStyleAttr) {
        this(context, attr, defStyleAttr, 0);
    }

    public CustomWebView(final Context context, final AttributeSet attr, final int defStyleAttr, final int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);

        // パラメータ取得
        Integer width = null;
        Integer height = null;
        if (attr != null) {
            // getValue reports whether each attribute was set. A dimension such as 200dp is
            // converted to pixels. Any other value is read as an int, which lets MATCH_PARENT (-1)
            // or WRAP_CONTENT (-2) be given directly.
            final TypedArray a = context.obtainStyledAttributes(attr, AttrIds2.CustomWebView, defStyleAttr, defStyleRes);
            try {
                final TypedValue typedValue = new TypedValue();
                if (a.getValue(AttrIds2.CustomWebView_widthAttr, typedValue)) {
                    width = typedValue.type == TypedValue.TYPE_DIMENSION
                            ? a.getDimensionPixelSize(AttrIds2.CustomWebView_widthAttr, 0)
                            : a.getInt(AttrIds2.CustomWebView_widthAttr, LayoutParams.MATCH_PARENT);
                }
                if (a.getValue(AttrIds2.CustomWebView_heightAttr, typedValue)) {
                    height = typedValue.type == TypedValue.TYPE_DIMENSION
                            ? a.getDimensionPixelSize(AttrIds2.CustomWebView_heightAttr, 0)
                            : a.getInt(AttrIds2.CustomWebView_heightAttr, LayoutParams.WRAP_CONTENT);
                }
            } finally {
                a.recycle();
            }
        }
        // Defaults for null or missing attributes: full width and content height.
        if (width == null) width = LayoutParams.MATCH_PARENT;
        if (height == null) height = LayoutParams.WRAP_CONTENT;

        final int displayHeight = DisplayUtil.getDisplaySize(context).y;
        final int tabBarHeight = getResources().getDimensionPixelSize(DimenIds.DIMEN_8);                // タブ高さ
        final float textSize = getResources().getDimensionPixelSize(DimenIds.DIMEN_2);

        // webViewを作成
        webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // The WebView is child 0 and the panel child 1. Only one of them is visible at a time,
        // because the other is GONE.
        this.addView(webView, 0);

        // タイトルバー高さ計算
        final Rect rect = new Rect();
        // The cast throws ClassCastException unless the context is a MainActivity. The status bar
        // and action bar heights are read here, during construction.
        final MainActivity mainActivity = (MainActivity) context;
        mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        final int statusBarHeight = rect.top;
        final int toolbarHeight = (mainActivity.getSupportActionBar() != null) ? mainActivity.getSupportActionBar().getHeight() : 0;

        // webViewにかぶせたViewを作成
        final int margin15dp = (int) DisplayUtil.dpToPx(15, context);
        this.upDatePanel = new LinearLayout(context);
        // For example, a 2000-pixel display with a 60-pixel status bar, a 150-pixel action bar and
        // a 150-pixel tab bar gives a 1640-pixel-tall panel.
        this.upDatePanel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                displayHeight - (statusBarHeight + toolbarHeight + tabBarHeight)));
        this.upDatePanel.setPadding(margin15dp, 0, margin15dp, 0);
        this.upDatePanel.setOrientation(LinearLayout.VERTICAL);
        // CENTER gravity places the message and button in the middle of the panel's height.
        this.upDatePanel.setGravity(Gravity.CENTER);

        final LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        final int margin20dp = (int) DisplayUtil.dpToPx(20, context);
        final TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(StringRes.updateMessage);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setLineSpacing(0.0f, 1.6f); // 行間
        textView.setPadding(0, 0, 0, margin20dp);
        textView.setGravity(Gravity.CENTER);
        contentLayout.addView(textView, 0);

        final int singleMargin20dp = (int) DisplayUtil.dpToPx(20, context);
        upDataButton = new Button(context);
        upDataButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        upDataButton.setPadding(0, singleMargin20dp, 0, singleMargin20dp);
        upDataButton.setBackgroundColor(Color.BLACK);
        upDataButton.setText(getResources().getText(StringRes.updateButtonText));
        upDataButton.setTextColor(Color.WHITE);
        upDataButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentLayout.addView(upDataButton, 1);

        upDatePanel.addView(contentLayout, 0);

        this.addView(this.upDatePanel, 1);
        // The panel stays hidden until setUpDateButtonVisibility(VISIBLE).
        this.upDatePanel.setVisibility(View.GONE);

        // ウェブビュをタッチした場合は、親のスクロールビューのタッチを無視する
        webView.setOnTouchListener(this::onWebViewTouch);
    }

    /**
     * Runs for every touch event on the WebView. Asking the ScrollView not to intercept lets the
     * WebView scroll its own content. Returning false leaves the event to the WebView's own
     * handling.
     */
    private boolean onWebViewTouch(final View view, final MotionEvent event) {
        if (parentScrollView != null) {
            parentScrollView.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void enableDomStorage() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setDomStorageEnabled(true);
    }

    /**
     * Answers with the WebView's ability to scroll, so a parent that asks this wrapper gets the
     * content's answer instead of the LinearLayout's.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return webView.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return webView.canScrollVertically(direction);
    }

    public void enableJavaScript() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
    }

    public void loadAssetUrl(String asset) {
        this.currentUrl = "file:///android_asset/" + asset;
        webView.loadUrl(this.currentUrl);
    }

    public void loadUrl(String urlString) {
        this.currentUrl = urlString;
        webView.loadUrl(urlString);
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public Button getUpDataButton() {
        return upDataButton;
    }

    /**
     * This is the WebView's current URL, which can differ from the last requested one after a
     * redirect.
     */
    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * Clearing the latch first lets a later setUpDateButtonVisibility call that is not VISIBLE
     * bring the WebView back.
     */
    public void reload() {
        upDateButtonShown = false;
        webView.reload();
    }

    /**
     * Appends rather than replaces, so each call adds the AppUtils suffix again and a second call
     * duplicates it.
     */
    public void appendUserAgent() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setUserAgentString(String.format(Locale.US, "%s %s", webViewSettings.getUserAgentString(), AppUtils.getUserAgent(getContext())));
    }

    public void setAcceptThirdPartyCookies(boolean accept) {
        // The third-party cookie setting applies to the inner WebView, not to this wrapper.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        webView.setBackgroundColor(color);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        super.setLayerType(layerType, paint);
        // The null check matters because the View constructor can call setLayerType, for example
        // from a layerType attribute, before webView has been assigned.
        if (webView != null) {
            webView.setLayerType(layerType, paint);
        }
    }

    public void setParentScrollView(ScrollView scrollView) {
        parentScrollView = scrollView;
    }

    /**
     * VISIBLE hides the WebView, shows the panel and sets the latch. Any other value, GONE or
     * INVISIBLE alike, shows the WebView and hides the panel, but only while the latch is clear.
     */
    public void setUpDateButtonVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            upDateButtonShown = true;
            webView.setVisibility(View.GONE);
            upDatePanel.setVisibility(View.VISIBLE);
        } else if (!upDateButtonShown) {
            webView.setVisibility(View.VISIBLE);
            upDatePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        webView.setVerticalScrollBarEnabled(enabled);
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webView.setWebViewClient(webViewClient);
    }
}
