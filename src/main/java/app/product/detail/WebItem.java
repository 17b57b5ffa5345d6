/*
 * A pager page that plays a movie by loading generated HTML into a WebView, with a title line and
 * a clickable overlay. createView inflates the layout only once, but every call rebinds. The web
 * view is hidden, given JavaScript, a user-agent suffix and its clients, then loaded, and it fades
 * in once the page starts. release stops and destroys the WebView and drops the views.
 */
package app.product.detail;

import app.common.ProductInfoFormatter;
import app.config.BaseScreen;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.product.MovieSize;
import app.web.WebViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class WebItem extends PagerItem {
    private MovieSize source;
    private View itemView;
    private WebView webView;
    private TextView titleView;
    private View overlayView;
    private Bitmap cachedBitmap = null;

    private WebItem(MovieSize source) {
        this.source = source;
    }

    private void bind(View.OnClickListener clickListener) {
        // Clicks are taken on the overlay view rather than on the WebView.
        overlayView.setOnClickListener(clickListener);
        webView.setVisibility(View.INVISIBLE);
        webView.setAlpha(0f);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(String.format(Locale.US, "%s (RcAppAndroid/1.0)", userAgent));

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewUtils.handlePageStarted(view);
                webView.setVisibility(View.VISIBLE);
                // Visibility is restored first, so the fade can be seen; the fade waits one second
                // after the page starts and then runs for 300 ms.
                view.animate().setStartDelay(1000).setDuration(300).alpha(1f).start();
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // A blank 1×1 bitmap replaces the default poster the WebView shows before a video
                // plays.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        String htmlContent = BaseScreen.buildMovieHtml(source.getMovieId());
        // The HTML is built from the source's movie id and passed in directly, not fetched from a
        // URL.
        webView.loadData(htmlContent, "text/html", "UTF-8");
        titleView.setText(ProductInfoFormatter.formatSpecs(source.getHeight(), source.getSize()));
    }

    private boolean matchesUrl(String url) {
        if (url == null) {
            return source == null;
        }
        return url.equals(source.getMovieId());
    }

    public static WebItem create(MovieSize source) {
        return new WebItem(source);
    }

    private boolean isSameItem(WebItem item) {
        // Items match by movie id only, so two sources with the same movie but different sizes
        // count as the same item; findMatchingIndex then returns the earlier one.
        return matchesUrl(item.source.getMovieId());
    }

    @Override
    View createView(Context context, View.OnClickListener clickListener) {
        if (itemView == null) {
            itemView = View.inflate(context, LayoutRes.webItem, null);
            webView = itemView.findViewById(ResourceIds.webView);
            titleView = itemView.findViewById(ResourceIds.webTitle);
            overlayView = itemView.findViewById(ResourceIds.webOverlay);
        }
        bind(clickListener);
        return itemView;
    }

    @Override
    int findMatchingIndex(List list) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            PagerItem item = (PagerItem) list.get(i);
            if (item instanceof WebItem) {
                WebItem other = (WebItem) item;
                if (isSameItem(other)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    boolean matchesView(Object object) {
        return object.equals(itemView);
    }

    @Override
    void release() {
        itemView = null;
        if (webView != null) {
            // A destroyed WebView cannot be reused, so itemView is cleared as well and the next
            // createView inflates a fresh layout.
            webView.stopLoading();
            webView.destroy();
        }
        webView = null;
        overlayView = null;
    }

    @Override
    WebItem copy() {
        return new WebItem(source);
    }

    MovieSize getSource() {
        return source;
    }
}
