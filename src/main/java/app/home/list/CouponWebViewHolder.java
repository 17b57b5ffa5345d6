/*
 * Displays a web page inside a list row and connects it to the app in three ways. Page scripts
 * call the "android" bridge to request a coupon or login redirect, and the results are posted to
 * JsCallback on the main thread. Tapped links that are not redirects are resolved through ShopApi;
 * success goes to onSelectionChanged, and failure falls back to onUrlClick with the raw URL. bind
 * records the page host, which decides whether HTTP auth challenges get the configured
 * credentials.
 */
package app.home.list;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CustomWebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.AnalyticsBridge;
import app.api.ShopApi;
import app.common.AppUtils;
import app.common.JsonUtils;
import app.config.ApiEndpoints;
import app.config.BrandRegistry;
import app.config.ResourceIds;
import app.product.PageLink;

public class CouponWebViewHolder extends ItemViewHolder {
    /**
     * Receives link taps from the page, either as a resolved PageLink or as the plain URL when
     * resolution fails.
     */
    interface WebViewListener {
        void onUrlClick(String url);

        void onSelectionChanged(PageLink pagelink);
    }

    /**
     * Receives the outcome of page bridge calls; each method runs on the main thread because
     * JsBridge posts through a main-looper Handler.
     */
    interface JsCallback {
        void showError(String errmsg);

        void onCouponRedirect(String url, String coupon);

        void onLoginRedirect(String url);
    }

    private final JsCallback callback;
    private final WebViewListener listener;
    private final CustomWebView webView;
    /**
     * Host of the last non-empty URL given to bind; null before that, so no auth challenge matches
     * until then.
     */
    private String pageHost;

    CouponWebViewHolder(View itemView, WebViewListener listener, JsCallback callback) {
        super(itemView);
        this.listener = listener;
        // Must be assigned before setupWebView, because the JsBridge built there keeps the
        // callback value it is given at construction.
        this.callback = callback;
        webView = itemView.findViewById(ResourceIds.couponWebView);
        setupWebView(webView);
    }

    private void setupWebView(CustomWebView webView) {
        WebSettings settings = webView.getSettings();
        // Appends the app's user agent after the WebView default, separated by one space: default
        // "X" and app value "Y" give "X Y".
        settings.setUserAgentString(String.format(Locale.US, "%s %s", settings.getUserAgentString(), AppUtils.getUserAgent(webView.getContext())));
        settings.setJavaScriptEnabled(true);
        // Page scripts reach this object as window.android, and only its @JavascriptInterface
        // methods are callable.
        webView.addJavascriptInterface(new JsBridge(callback), "android");
        // The analytics interface is added only when the registry has an activity; otherwise pages
        // run without it.
        MainActivity activity = BrandRegistry.getInstance().getActivity();
        if (activity != null) {
            webView.addJavascriptInterface(new AnalyticsBridge(activity), "AnalyticsWebInterface");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Server redirects are followed by the WebView itself.
                if (request.isRedirect()) {
                    return false;
                }
                handleUrl(request.getUrl().toString());
                // Returning true cancels the WebView's own navigation, so the row keeps its page
                // and the app decides where the tap leads.
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Case-insensitive match; a null host, or a null pageHost, falls to the default
                // handling, which cancels the request.
                if (host != null && host.equalsIgnoreCase(pageHost)) {
                    handler.proceed(ApiEndpoints.basicUserForEc, ApiEndpoints.basicPasswordForEc);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            private void handleUrl(String url) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                ShopApi.getBannerPathInfo(url, new ShopApi.BannerPathCallback() {
                    @Override
                    public void onSuccess(PageLink pagelink) {
                        listener.onSelectionChanged(pagelink);
                    }

                    @Override
                    public void onFailure(String errmsg) {
                        listener.onUrlClick(url);
                    }
                });
            }
        });
    }

    @Override
    void bind(ListItem item) {
        String url = ((WebViewItem) item).getUrl();
        if (!TextUtils.isEmpty(url)) {
            pageHost = Uri.parse(url).getHost();
            webView.loadUrl(url);
        }
    }

    /**
     * Static nested class, so it holds only the callback and not the view holder.
     */
    private static class JsBridge {
        private final JsCallback callback;

        private JsBridge(JsCallback callback) {
            this.callback = callback;
        }

        private void notifyCouponRedirect(String url, String coupon_code) {
            callback.onCouponRedirect(url, coupon_code);
        }

        private void notifyCouponError() {
            callback.showError("クーポン取得リクエストに失敗しました。");
        }

        private void notifyLoginRedirect(String url) {
            callback.onLoginRedirect(url);
        }

        private void notifyLoginError() {
            callback.showError("ログインリクエストに失敗しました。");
        }

        /**
         * Expects a JSON object with non-empty redirect_url and coupon_code, such as
         * {"redirect_url":"/c","coupon_code":"A1"}, which posts onCouponRedirect("/c", "A1").
         * Malformed JSON or a missing field posts the coupon error message. Posting is needed
         * because bridge methods run on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        public void appGetCouponRequest(String jsonString) {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                JSONObject ref = new JSONObject(jsonString);
                String url = JsonUtils.optStringOrNull(ref, "redirect_url");
                // A missing field is raised as JSONException so it takes the same error path as
                // malformed input.
                if (url == null || url.isEmpty()) {
                    throw new JSONException("redirect_urlが設定されていません。");
                }
                String coupon = JsonUtils.optStringOrNull(ref, "coupon_code");
                if (coupon == null || coupon.isEmpty()) {
                    throw new JSONException("coupon_codeが設定されていません。");
                }
                handler.post(() -> notifyCouponRedirect(url, coupon));
            } catch (JSONException ex) {
                handler.post(() -> notifyCouponError());
            }
        }

        /**
         * Same flow as the coupon request, but only redirect_url is required and a failure posts
         * the login error message.
         */
        @JavascriptInterface
        public void appLoginRequest(String jsonString) {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                JSONObject ref = new JSONObject(jsonString);
                String url = JsonUtils.optStringOrNull(ref, "redirect_url");
                if (url == null || url.isEmpty()) {
                    throw new JSONException("redirect_urlが設定されていません。");
                }
                handler.post(() -> notifyLoginRedirect(url));
            } catch (JSONException ex) {
                handler.post(() -> notifyLoginError());
            }
        }
    }
}
