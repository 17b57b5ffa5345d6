/*
 * Displays one URL, taken from the fragment arguments, in a CustomWebView, with an optional login
 * first. newInstance stores the URL and the should_login flag. onCreate reads them back and
 * rejects an empty URL. onCreateView inflates the layout and wires the back button. onViewCreated
 * shows the spinner, then calls setupWebView either directly or after a successful CartApi login.
 * setupWebView installs the clients, adds parameters to the URL and loads it. Link taps inside the
 * page are dispatched as UrlEvent instead of being loaded in place.
 */
package app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import app.api.CartApi;
import app.config.ApiEndpoints;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.event.UrlEvent;
import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;
import app.web.WebViewUtils;

import com.dranolix.app.msrc.widget.CustomWebView;

public class WebViewFragment extends BaseApiFragment {
    private String url;
    private CustomWebView webView;
    private boolean shouldLogin;

    /**
     * The iid argument is stored under the "url" key that onCreate reads.
     */
    public static WebViewFragment newInstance(String iid, boolean authentication) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", iid);
        bundle.putBoolean("should_login", authentication);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onBackClicked(View view) {
        this.listener.navigateBack();
    }

    private void onRetryClicked(View view) {
        // Paired with the hideSpinner calls in the page-finished and error callbacks.
        this.showSpinner();
        this.webView.reload();
    }

    private void setupWebView() {
        // The reload button shows the spinner again before reloading, matching the hideSpinner
        // calls in the client callbacks.
        this.webView.getUpDataButton().setOnClickListener((v) -> this.onRetryClicked(v));
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.enableJavaScript();
        this.webView.enableDomStorage();
        this.webView.appendUserAgent();
        this.webView.setWebViewClient(new WebViewClient() {
            // Any load error hides the spinner. The reload button is shown for every failing URL
            // except one fixed address, whose failure is ignored.
            private void onLoadFailed(String url) {
                WebViewFragment.this.hideSpinner();
                if (!url.equals("https://payment1.spmode.ne.jp/favicon.ico")) {
                    webView.setUpDateButtonVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                WebViewFragment.this.hideSpinner();
                // A finished page also hides the reload button that an earlier error may have
                // shown.
                WebViewFragment.this.webView.setUpDateButtonVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // WebViewClient reports this for any failing resource, not only the main page, so
                // a failed subresource can also show the reload button.
                String url = request.getUrl().toString();
                this.onLoadFailed(url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Challenges are answered with the configured credentials only when they come from
                // the host of the URL this fragment loaded; any other host is cancelled.
                String expectedHost = Uri.parse(WebViewFragment.this.url).getHost();
                // Hosts are compared case-insensitively. A null host, or any host other than the
                // loaded URL's, has its challenge cancelled.
                if (host != null && host.equalsIgnoreCase(expectedHost)) {
                    handler.proceed(ApiEndpoints.basicUserForEc, ApiEndpoints.basicPasswordForEc);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                WebViewFragment.this.dispatchEvent(new UrlEvent(url, false));
                // Returning true stops the WebView from navigating itself. The URL is passed on as
                // a UrlEvent for other code to handle.
                return true;
            }
        });
        // Parameters are added only while a context is attached. Otherwise the URL is loaded as
        // given. The added parameters stay in the field, so a later setupWebView call would start
        // from the changed URL.
        if (this.getContext() != null) {
            this.url = WebViewUtils.addParams(this.url);
        }

        this.webView.loadUrl(this.url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.showSpinner();
        if (this.shouldLogin) {
            CartApi.ensureLoggedIn(new CartApi.SessionCallback() {
                @Override
                public void onError(String errorMessage) {
                    WebViewFragment.this.hideSpinner();
                    String displayMessage = TextUtils.isEmpty(errorMessage) ? WebViewFragment.this.getStringResource(StringRes.loginErrorMessage) : errorMessage;
                    createAlertDialog(getStringResource(StringRes.loginErrorTitle), displayMessage);
                }

                @Override
                public void onSuccess() {
                    WebViewFragment.this.hideSpinner();
                    // The web view is set up only after a successful login. On error it is never
                    // loaded, and only the dialog appears.
                    WebViewFragment.this.setupWebView();
                }
            });
        } else {
            this.setupWebView();
        }

    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.LEFT_CENTER_IMAGE_TYPE;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = this.getArguments();
        if (args != null) {
            this.url = args.getString("url", null);
            this.shouldLogin = args.getBoolean("should_login", false);
        }

        // Missing arguments or an empty URL fail fast at creation time.
        if (TextUtils.isEmpty(this.url)) {
            throw new RuntimeException("インスタンス生成時にURLがセットされていません。");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.listener.setPageTitle(this.getPageType(), null);
        ImageButton backButton = this.listener.getBackButton();
        backButton.setImageResource(IdRes.backIcon);
        // Any earlier listener is cleared before this fragment's back handler is attached.
        backButton.setOnClickListener(null);
        backButton.setOnClickListener((v) -> this.onBackClicked(v));
        View view = inflater.inflate(LayoutRes.fragmentWebView, container, false);
        this.webView = (CustomWebView)view.findViewById(ResourceIds.webView);
        return view;
    }
}
