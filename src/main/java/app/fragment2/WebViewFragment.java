/*
 * Ties a WebView supplied by a subclass to the fragment lifecycle. It pauses and resumes timers
 * with the fragment. When the view is destroyed, it detaches the WebView from its parent, clears
 * its clients and context-menu registration, destroys it and drops the reference.
 */
package app.fragment2;

import android.view.ViewGroup;
import android.webkit.WebView;

public abstract class WebViewFragment extends BaseApiFragment {

    protected WebView webView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(webView != null) {
            ViewGroup vg = (ViewGroup)webView.getParent();
            if(vg != null) {
                vg.removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null) {
            // pauseTimers acts on the whole process, so this pauses timers for every WebView in
            // the app, not just this one.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null) {
            webView.resumeTimers();
        }
    }
}
