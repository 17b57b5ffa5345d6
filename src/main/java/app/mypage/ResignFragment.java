/*
 * Shows the account unregister web page after a login check and watches page loads for the
 * passport resign page. onCreateView hides the web view, and onViewCreated runs
 * CartApi.ensureLoggedIn; on success it reveals the view and loads the unregister path. Each
 * loaded URL reaches onPageLoaded. When it equals resignUrl, a MemberApi.getUser call follows, and
 * only its error callback logs out, starts SplashActivity and finishes the main activity.
 */
package app.mypage;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.CartApi;
import app.api.MemberApi;
import app.config.ApiEndpoints;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.StringRes;
import app.fragment2.AppWebFragment;
import app.fragment2.BaseFragment;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.SplashActivity;
import com.dranolix.app.msrc.widget.CustomWebView;

public class ResignFragment extends AppWebFragment {

    private CustomWebView webView;
    /**
     * Compared to loaded URLs by exact string equality, so a query string or trailing slash on the
     * loaded URL means no match.
     */
    private final String resignUrl = ApiEndpoints.urlForPassport + "/mb/resign.xhtml";

    /**
     * Public, as the fragment manager re-creates the fragment through this constructor; callers use
     * newInstance.
     */
    public ResignFragment() {
    }

    public static ResignFragment newInstance() {
        return new ResignFragment();
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.listener.setPageTitle(getPageType(), "");
        openUrl("退会");
        View inflate = layoutInflater.inflate(LayoutRes.resign, viewGroup, false);
        this.webView = inflate.findViewById(IdRes.resignWebView);
        // Stays hidden until the login check succeeds, so an error leaves only the alert.
        this.webView.setVisibility(View.GONE);
        return inflate;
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
                // Empty or null messages use the default error string.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getStringResource(StringRes.defaultErrorMessage);
                }
                createAlertDialog(getStringResource(StringRes.errorTitle), errMsg);
            }

            @Override
            public void onSuccess() {
                hideSpinner();
                ResignFragment.this.webView.setVisibility(View.VISIBLE);
                ResignFragment resignFragment = ResignFragment.this;
                resignFragment.loadPage(resignFragment.webView, "/ap/member/account/unregister", () -> goHomeOnSuccess(), () -> goHomeOnFailure());
            }
        });
    }

    // Once the resign page is reached, logs out and restarts from the splash screen.
    @Override
    protected void onPageLoaded(CustomWebView customWebView, String str) {
        super.onPageLoaded(customWebView, str);
        if (str.equals(this.resignUrl)) {
            // A successful user lookup does nothing, so the session and screen stay as they are;
            // only a failed lookup ends the session.
            MemberApi.getUser(new MemberApi.ApiCallback() {
                @Override
                public void onSuccess(String str) {
                }

                @Override
                public void onError(String str, String str2) {
                    MainActivity mainActivity = getMainActivity();
                    // Logout and the restart run only when both the activity and its application
                    // are present; otherwise the error is dropped silently.
                    if (mainActivity != null) {
                        Application application = mainActivity.getApplication();
                        if (application != null) {
                            mainActivity.logout();
                            // The splash activity is started before finish, with the application
                            // as the context for the intent.
                            ResignFragment.this.startActivity(new Intent(application, SplashActivity.class));
                            mainActivity.finish();
                        }
                    }
                }
            });
        }
    }
}
