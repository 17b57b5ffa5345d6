/*
 * Shows the point history web page in a web view that stays hidden until CartApi.ensureLoggedIn
 * succeeds. onCreateView inflates and hides the view, and onViewCreated shows a spinner and runs
 * the login check. onSuccess reveals the view and loads the point history path. onError hides the
 * spinner and shows an alert instead.
 */
package app.mypage;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.IdRes;
import app.config.LayoutRes;
import app.config.StringRes;
import app.api.CartApi;
import app.fragment2.AppWebFragment;
import app.fragment2.BaseFragment;

import com.dranolix.app.msrc.widget.CustomWebView;

public class PointHistoryFragment extends AppWebFragment {
    private CustomWebView webView;

    public static PointHistoryFragment newInstance() {
        return new PointHistoryFragment();
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.listener.setPageTitle(getPageType(), "");
        openUrl("公式通販のみ期間限定ポイント詳細");
        View inflate = layoutInflater.inflate(LayoutRes.pointHistory, viewGroup, false);
        this.webView = inflate.findViewById(IdRes.pointHistoryWebView);
        // Hidden until the login check succeeds, so no page shows while it runs.
        this.webView.setVisibility(View.GONE);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        showSpinner();
        CartApi.ensureLoggedIn(new CartApi.SessionCallback() {
            // Page-load outcome callbacks; neither navigates, and each only hides the spinner.
            private void goHomeOnSuccess() {
                hideSpinner();
            }

            private void goHomeOnFailure() {
                hideSpinner();
            }

            @Override
            public void onError(String errMsg) {
                hideSpinner();
                // A null or empty message is replaced by the default error string.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getStringResource(StringRes.defaultErrorMessage);
                }
                createAlertDialog(getStringResource(StringRes.errorTitle), errMsg);
            }

            @Override
            public void onSuccess() {
                hideSpinner();
                webView.setVisibility(View.VISIBLE);
                // Both page-load callbacks only hide the spinner, which onSuccess has already
                // hidden once above.
                loadPage(webView, "/ap/member/pointHistory", () -> goHomeOnSuccess(), () -> goHomeOnFailure());
            }
        });
    }

    @Override
    public boolean isBackEnabled() {
        // While the page is hidden the parent decides.
        if (webView.getVisibility() != View.VISIBLE) {
            return super.isBackEnabled();
        }
        String url = webView.getUrl();
        // The null check comes first because Uri.parse throws on a null string.
        Uri parse = url == null ? null : Uri.parse(url);
        if (parse == null) {
            return super.isBackEnabled();
        }
        String path = parse.getPath();
        return path == null || path.isEmpty() ? super.isBackEnabled() : super.isBackEnabled();
    }
}
