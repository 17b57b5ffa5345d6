/*
 * Displays maintenance HTML in a WebView and reports its visibility to the listener. newInstance
 * stores the HTML in the arguments, onCreate reads it back before the view exists, and
 * onViewCreated loads it into the WebView from the inflated layout. onResume and onPause call
 * onPageShown and onPageHidden.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class MaintenanceFragment extends WebViewFragment {
    /**
     * Starts empty and becomes null when the argument holds null; both cases leave the WebView
     * unloaded.
     */
    private String maintenanceHtml = "";

    public static MaintenanceFragment newInstance(String maintenanceHtml) {
        MaintenanceFragment fragment = new MaintenanceFragment();
        Bundle args = new Bundle();
        args.putString("maintenance_html", maintenanceHtml);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(ResourceIds.maintenanceWebView);
        if (maintenanceHtml != null && !maintenanceHtml.isEmpty()) {
            // Loaded as data with no base URL, so the page is rendered from the string alone.
            webView.loadDataWithBaseURL(null, maintenanceHtml, "text/html", "UTF-8", null);
        }
    }

    @Override
    public ImageLayout getPageType() {
        return ImageLayout.UNNECESSARY;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.maintenanceHtml = getArguments().getString("maintenance_html");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentMaintenance, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.listener.onPageHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.listener.onPageShown();
    }
}
