/*
 * Shows the member club web page after a login check. onCreateView sets the title from a string
 * resource and hides the web view. onViewCreated shows a spinner and, once CartApi.ensureLoggedIn
 * succeeds, reveals the view and loads the club path. isWebstoreUrl marks any URL not starting
 * with the webstore base as external.
 */
package app.mypage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.CartApi;
import app.config.ApiEndpoints;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.StringRes;
import app.fragment2.AppWebFragment;
import app.fragment2.BaseFragment;

import com.dranolix.app.msrc.widget.CustomWebView;

public class MemberClubFragment extends AppWebFragment {
    private CustomWebView webView;

    public static MemberClubFragment newInstance() {
        return new MemberClubFragment();
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        showSpinner();
        CartApi.ensureLoggedIn(new CartApi.SessionCallback() {

            private void goHomeOnSuccess() {
                hideSpinner();
            }

            private void goHomeOnFailure() {
                hideSpinner();
            }

            @Override
            public void onError(String errMsg) {
                hideSpinner();
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getStringResource(StringRes.defaultErrorMessage);
                }
                createAlertDialog(getStringResource(StringRes.errorTitle), errMsg);
            }

            @Override
            public void onSuccess() {
                hideSpinner();
                // Visibility is restored only here, so after an error the page stays hidden behind
                // the alert.
                webView.setVisibility(View.VISIBLE);
                loadPage(webView, "/cts/memberclub/", () -> goHomeOnSuccess(), () -> goHomeOnFailure());
            }
        });
    }

    @Override
    protected boolean isWebstoreUrl(String str) {
        // Any URL outside the webstore base is reported as true, so the caller opens it in the
        // external browser; others go to the parent.
        if (!str.startsWith(ApiEndpoints.urlWebStore)) {
            // This is a plain string prefix test, so the scheme and host must match urlWebStore
            // character for character.
            return true;
        }
        return super.isWebstoreUrl(str);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The same string feeds both openUrl and the page title.
        String stringRes = getString(StringRes.memberClubTitle);
        openUrl(stringRes);
        this.listener.setPageTitle(getPageType(), stringRes);
        View inflate = layoutInflater.inflate(LayoutRes.memberClub, viewGroup, false);
        this.webView = inflate.findViewById(IdRes.memberClubWebView);
        this.webView.setVisibility(View.GONE);
        return inflate;
    }
}
