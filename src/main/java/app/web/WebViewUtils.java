package app.web;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.config.ApiEndpoints;
import app.config.AppPrefs;

/**
 * Helpers shared by the in-app web views.
 */
public abstract class WebViewUtils {

    /**
     * Called from onPageStarted of every in-app web view, so the page shares the web store
     * session: cookies are accepted (also third-party ones for this view), and the login cookie
     * saved for the web store, if any, is set before the page requests anything more.
     */
    public static void handlePageStarted(WebView view) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(view, true);
        String loginCookie = AppPrefs.getLoginCookie();
        if (!TextUtils.isEmpty(loginCookie)) {
            cookieManager.setCookie(ApiEndpoints.urlWebStore, loginCookie);
        }
    }

    /**
     * Extends a web store URL with the in-app display mode, as the popup pages carry
     * "mode=popup". A URL that already names a mode is returned unchanged.
     */
    public static String addParams(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("mode") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("mode", "app").build().toString();
    }
}
