/*
 * Loads store pages into a CustomWebView and routes its WebView callbacks back into overridable
 * fragment hooks. loadPage checks the path, then a new thread posts setupWebView to a main-thread
 * handler, which sets up JavaScript, DOM storage, cookies, the user agent and the analytics bridge
 * before loading the URL. PageWebViewClient forwards page-finished, load-error, HTTP-auth and
 * navigation events to onPageLoaded, onLoadError, onAuthRequest and shouldHandleUrl. The shared
 * interceptEnabled flag, once set by enableInterception, diverts every navigation into a UrlEvent
 * instead. The spinner is hidden again by either onPageLoaded or onLoadError.
 */
package app.fragment2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.StoreApiClient;
import com.dranolix.app.msrc.widget.CustomWebView;

import app.common.AppUtils;
import app.common.Logger;
import app.config.ApiEndpoints;

import app.event.UrlEvent;

import app.analytics.AnalyticsBridge;

import app.web.WebViewUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AppWebFragment extends BaseApiFragment {

    /**
     * PageWebViewClient reads this on each navigation; it starts false, and enableInterception
     * only ever sets it to true, so nothing in this class turns interception off again.
     */
    protected Boolean interceptEnabled = false;

    /**
     * Keeps the fragment and the CustomWebView it was created for, so every callback acts on that
     * view rather than on the WebView argument passed in.
     */
    class PageWebViewClient extends WebViewClient {

        // Hosts whose load errors are ignored
        final List allowedHosts;

        final AppWebFragment fragment;

        final CustomWebView webView;

        PageWebViewClient(AppWebFragment param1BaseWebFragment, CustomWebView param1CustomWebView) {
            this.allowedHosts = new AllowedHostList();
            this.fragment = param1BaseWebFragment;
            this.webView = param1CustomWebView;
        }

        @Override
        public void onPageFinished(WebView param1WebView, String param1String) {
            this.fragment.onPageLoaded(this.webView, param1String);
        }

        @Override
        public void onPageStarted(WebView param1WebView, String param1String, Bitmap param1Bitmap) {
            super.onPageStarted(param1WebView, param1String, param1Bitmap);

            WebViewUtils.handlePageStarted(param1WebView);
        }

        @Override
        public void onReceivedError(WebView param1WebView, WebResourceRequest param1WebResourceRequest, WebResourceError param1WebResourceError) {
            // Errors for requests to a host in allowedHosts are dropped here, so they neither hide
            // the spinner nor show the update button.
            if (this.allowedHosts.contains(param1WebResourceRequest.getUrl().getHost())) {
                return;
            }
            this.fragment.onLoadError(this.webView, param1WebResourceRequest, param1WebResourceError);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView param1WebView, HttpAuthHandler param1HttpAuthHandler, String param1String1, String param1String2) {
            this.fragment.onAuthRequest(this.webView, param1HttpAuthHandler, param1String1, param1String2);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView param1WebView, WebResourceRequest param1WebResourceRequest) {
            // Returning true cancels the in-view load, so while interception is on, no link opens
            // inside the WebView; the URL goes out as a UrlEvent instead.
            if (fragment.interceptEnabled) {
                this.fragment.dispatchEvent(new UrlEvent(param1WebResourceRequest.getUrl().toString()));
                return true;
            }

            // Otherwise shouldHandleUrl decides, and a false result lets the WebView load the URL
            // itself.
            return fragment.shouldHandleUrl(this.webView, param1WebResourceRequest);
        }

        private class AllowedHostList extends ArrayList {
            AllowedHostList() {
                add("apps.bazaarvoice.com");
            }
        }
    }

    /**
     * Retry path for the update button: the spinner shown here is hidden again by onPageLoaded or
     * onLoadError when the reload ends.
     */
    private void onUpdateButtonClick(CustomWebView webView, View view) {
        showSpinner();
        webView.reload();
    }

    /**
     * Must run on the main thread, which is why loadPage reaches it through postSetupWebView. With
     * no MainActivity it returns after the settings are applied but before the client is installed
     * and the URL loaded, so onStarted then does not run.
     */
    private void setupWebView(CustomWebView webView, String path, Runnable onStarted) {
        if (webView == null)
            return;
        webView.getUpDataButton().setOnClickListener(view -> onUpdateButtonClick(webView, view));
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setAcceptThirdPartyCookies(true);

        String str1 = webSettings.getUserAgentString();
        String str2 = AppUtils.getUserAgent(getContext());
        // The app's own agent is appended after the WebView default with a space, so the default
        // string stays intact at the front.
        if (str1 != null)
            webSettings.setUserAgentString(String.format(Locale.US, "%s %s", new Object[]{str1, str2}));
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null)
            return;
        webView.addJavascriptInterface(new AnalyticsBridge(mainActivity), "AnalyticsWebInterface");
        AppWebFragment.PageWebViewClient pageWebViewClient = new PageWebViewClient(this, webView);
        webView.setWebViewClient(pageWebViewClient);
        String url;
        // Paths starting with /ap are built by StoreApiClient; any other path is appended to
        // urlWebStore, so /shop/x becomes urlWebStore followed by /shop/x.
        if (path.startsWith("/ap"))
            url = StoreApiClient.buildWebUrl(path);
        else
            url = ApiEndpoints.urlWebStore + path;
        webView.loadUrl(url);
        // Runs right after loadUrl is issued, not when the page has finished loading.
        onStarted.run();
    }

    private void postSetupWebView(Handler handler, CustomWebView webView, String path, Runnable onStarted) {
        handler.post(() -> setupWebView(webView, path, onStarted));
    }

    /**
     * Only URLs with the event scheme checked below and a query string are examined. The query is
     * split on & and =; a key without = maps to an empty string, and a later duplicate key
     * overwrites an earlier one. A purchase is tracked only when eventName is af_purchase and all
     * seven af_ fields are present; for example, eventName=af_purchase with af_quantity missing
     * tracks nothing.
     */
    private void trackPurchaseUrl(String url) {
        String[] parts = url.split("\\?");
        if (!url.startsWith("appsflyerevent://"))
            return;
        if (parts.length <= 1)
            return;

        String str = parts[1];
        HashMap<String, String> hashMap = new HashMap<>();
        for (String str1 : str.split("&")) {
            parts = str1.split("=");
            hashMap.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        String str2 = hashMap.get("eventName");
        if (str2 == null)
            return;

        if (hashMap.get("af_receipt_id") == null)
            return;

        if (hashMap.get("af_revenue") == null)
            return;

        if (hashMap.get("af_validated") == null)
            return;

        if (hashMap.get("af_currency") == null)
            return;

        if (hashMap.get("af_content_type") == null)
            return;

        if (hashMap.get("af_content_id") == null)
            return;

        if (hashMap.get("af_quantity") == null)
            return;

        if (str2.equals("af_purchase")) {
            trackEvent("af_purchase", new HashMap<String, String>() {
                {
                    put("af_receipt_id", hashMap.get("af_receipt_id"));
                    put("af_revenue", hashMap.get("af_revenue"));
                    put("af_validated", hashMap.get("af_validated"));
                    put("af_currency", hashMap.get("af_currency"));
                    put("af_content_type", hashMap.get("af_content_type"));
                    put("af_content_id", hashMap.get("af_content_id"));
                    put("af_quantity", hashMap.get("af_quantity"));
                }
            });
        }
    }

    /**
     * Default reaction to a finished page: it clears the spinner and hides the update button that
     * onLoadError may have shown.
     */
    protected void onPageLoaded(CustomWebView webView, String url) {
        hideSpinner();
        webView.setUpDateButtonVisibility(View.GONE);
    }

    protected void onLoadError(CustomWebView webView, WebResourceRequest request, WebResourceError error) {
        hideSpinner();
        // Failures for these two favicon URLs still hide the spinner but do not show the update
        // button.
        List list = Arrays.asList(new String[]{
                "https://payment1.spmode.ne.jp/favicon.ico",
                "https://pay.amazon.com/jp/favicon.ico"
        });
        if (list.contains(request.getUrl().toString()))
            return;

        webView.setUpDateButtonVisibility(View.VISIBLE);
    }

    /**
     * Credentials are supplied only when the challenging host equals, ignoring case, the host of
     * the store's root web URL. A null host on either side, or any other host, cancels the
     * request.
     */
    protected void onAuthRequest(CustomWebView webView, HttpAuthHandler handler, String host, String realm) {
        String storeHost = Uri.parse(StoreApiClient.buildWebUrl("/")).getHost();
        if (host == null || storeHost == null || !storeHost.equalsIgnoreCase(host)) {
            handler.cancel();
            return;
        }
        handler.proceed(ApiEndpoints.basicUserForEc, ApiEndpoints.basicPasswordForEc);
    }

    protected void enableInterception() {
        this.interceptEnabled = true;
    }

    /**
     * The path must begin with a slash; otherwise the error is logged, onError runs and nothing is
     * loaded.
     */
    protected void loadPage(CustomWebView webView, String path, Runnable onStarted, Runnable onError) {
        try {
            if (path.charAt(0) != '/')
                throw new InvalidParameterException("requestURI is invalid");
        } catch (InvalidParameterException invalidParameterException) {
            Logger.error(invalidParameterException);
            onError.run();
            return;
        }

        Handler handler = AppUtils.createMainHandler();
        // The background thread only posts setupWebView to the main handler, so all WebView work
        // still happens on the main thread.
        Thread thread = new Thread(() -> postSetupWebView(handler, webView, path, onStarted));
        thread.start();
    }

    /**
     * Every navigation that is not intercepted passes through purchase tracking first. Store URLs
     * are then opened in the browser, and true is returned so that the WebView does not also load
     * them.
     */
    protected boolean shouldHandleUrl(CustomWebView webView, WebResourceRequest request) {
        String str = request.getUrl().toString();
        trackPurchaseUrl(str);
        boolean bool = isWebstoreUrl(str);
        if (bool)
            openUrlInBrowser(str);

        return bool;
    }
}
