/*
 * Shows a web page in a CustomWebView that stays hidden until a load starts. onCreateView inflates
 * the layout and hides the view. onViewCreated shows the spinner, then picks a path by whether
 * BrandRegistry is ready. When it is ready, the login is confirmed through CartApi first and a
 * member path is loaded. When it is not, a public path is loaded straight away. Both paths call
 * enableInterception before loadPage.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.CartApi;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.AppWebFragment;
import app.fragment2.BaseFragment;

import com.dranolix.app.msrc.widget.CustomWebView;

public class MailFragment extends AppWebFragment {
    private CustomWebView webView;

    public static MailFragment newInstance() {
        MailFragment fragment = new MailFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSpinner();

        BrandRegistry brandRegistry = BrandRegistry.getInstance();
        if (brandRegistry.getReady()) {
            // The login check runs only when the registry is ready. On error, the web view stays
            // hidden and a login error dialog appears.
            CartApi.ensureLoggedIn(new CartApi.SessionCallback() {
                private void onAuthCancelled() {
                    MailFragment.this.hideSpinner();
                }

                private void onAuthFailed() {
                    MailFragment.this.hideSpinner();
                }

                @Override
                public void onError(String errorMessage) {
                    MailFragment.this.hideSpinner();
                    // An empty or null message falls back to the loginErrorMessage resource.
                    String displayMessage = TextUtils.isEmpty(errorMessage) ? MailFragment.this.getStringResource(StringRes.loginErrorMessage) : errorMessage;
                    createAlertDialog(getStringResource(StringRes.loginErrorTitle), displayMessage);
                }

                @Override
                public void onSuccess() {
                    webView.setVisibility(View.VISIBLE);
                    MailFragment.this.enableInterception();
                    // Whether loading is cancelled or fails, only hideSpinner runs, and the web view
                    // stays visible.
                    MailFragment.this.loadPage(webView, "/ap/member/mag/entry?aid3=rclmenu_mail", () -> this.onAuthCancelled(), () -> this.onAuthFailed());
                }
            });
        } else {
            webView.setVisibility(View.VISIBLE);
            MailFragment.this.enableInterception();
            // The two callbacks passed to loadPage both just hide the spinner.
            MailFragment.this.loadPage(webView, "/ap/mag/?aid3=rcmenu_mail", () -> MailFragment.this.hideSpinner(), () -> MailFragment.this.hideSpinner());
        }
    }


    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.listener.setPageTitle(this.getPageType(), "");
        View view = inflater.inflate(LayoutRes.fragmentMail, container, false);
        this.webView = (CustomWebView)view.findViewById(ResourceIds.mailWebView);
        // Hidden here and made visible only in onViewCreated, just before loadPage is called.
        this.webView.setVisibility(View.GONE);
        return view;
    }
}
