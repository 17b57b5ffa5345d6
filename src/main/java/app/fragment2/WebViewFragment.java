package app.fragment2;

import android.view.ViewGroup;
import android.webkit.WebView;

public abstract class WebViewFragment extends BaseApiFragment {

    protected WebView webView;

    @Override
    public void g3() {
        super.g3();

        if(webView != null) {
            ViewGroup vg = (ViewGroup)webView.getParent();
            if(vg != null) {
                vg.removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            y4(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void r3() {
        super.r3();
        if(webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    public void w3() {
        super.w3();
        if(webView != null) {
            webView.resumeTimers();
        }
    }
}
