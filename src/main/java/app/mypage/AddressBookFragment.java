/*
 * Shows the member address-book web page only after a login check succeeds. onCreateView inflates
 * the web-view layout and keeps the view hidden. onViewCreated then opens the spinner and asks
 * CartApi for a session. On success the view is revealed and the list page is loaded into it. On
 * failure an alert shows the returned message or a default one.
 */
package app.mypage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranolix.app.msrc.widget.CustomWebView;

import app.api.CartApi;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.fragment2.AppWebFragment;
import app.fragment2.BaseFragment;

/**
 * 送付先リスト
 */
public class AddressBookFragment extends AppWebFragment {

    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onViewCreated starts the
     * session check, so the callbacks find it set.
     */
    private CustomWebView webView;

    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every callback path below calls hideSpinner, closing what this opened.
        showSpinner();
        CartApi.ensureLoggedIn(new CartApi.SessionCallback() {
            @Override
            public void onSuccess() {
                hideSpinner();
                webView.setVisibility(View.VISIBLE);
                // Both handlers given to loadPage only close the spinner, so a cancelled or failed
                // page load leaves no spinner behind.
                loadPage(webView, "/ap/member/addressbook/list", this::hideSpinnerOnCancel, this::hideSpinnerOnError);
            }

            @Override
            public void onError(String message) {
                hideSpinner();
                // isEmpty treats null and "" alike, so either falls back to the default error
                // text.
                if (TextUtils.isEmpty(message))
                    message = getStringResource(StringRes.defaultErrorMessage);
                createAlertDialog(getStringResource(StringRes.errorTitle), message);
            }

            private void hideSpinnerOnCancel() {
                hideSpinner();
            }

            private void hideSpinnerOnError() {
                hideSpinner();
            }
        });
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener.setPageTitle(getPageType(), "");
        openUrl("会員情報(送付先リスト)");

        View v = inflater.inflate(LayoutRes.webViewFragment, container, false);

        webView = v.findViewById(ResourceIds.webView);
        // Stays hidden until onSuccess reveals it, so a failed session check leaves only the alert
        // on screen.
        webView.setVisibility(View.GONE);

        return v;
    }
}
