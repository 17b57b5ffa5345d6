/*
 * Shows the member account update web page in a web view that stays hidden until a login check
 * passes. onCreateView inflates the layout and hides the web view. onViewCreated shows a spinner
 * and calls CartApi.ensureLoggedIn: on success it reveals the view and loads the updater path, and
 * on error it shows an alert. isWebstoreUrl keeps the four updater paths, and URLs with no path,
 * out of the external set.
 */
package app.mypage;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.CartApi;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.StringRes;
import app.fragment2.AppWebFragment;
import app.fragment2.BaseFragment;

import com.dranolix.app.msrc.widget.CustomWebView;

public class AccountUpdaterFragment extends AppWebFragment {
    private CustomWebView webView;

    public static AccountUpdaterFragment newInstance() {
        return new AccountUpdaterFragment();
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.listener.setPageTitle(getPageType(), "");
        openUrl("会員情報(登録内容の確認・変更)");
        // The web view starts GONE so nothing shows before the session check; only onSuccess makes
        // it visible.
        View inflate = layoutInflater.inflate(LayoutRes.accountUpdater, viewGroup, false);
        this.webView = inflate.findViewById(IdRes.accountUpdaterWebView);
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
                // A null or empty message falls back to the default error string, so the alert
                // still has a body when the check gives none.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getStringResource(StringRes.defaultErrorMessage);
                }
                createAlertDialog(getStringResource(StringRes.errorTitle), errMsg);
            }

            @Override
            public void onSuccess() {
                hideSpinner();
                webView.setVisibility(View.VISIBLE);
                // Both page-load callbacks only hide the spinner again, so either outcome clears
                // it.
                loadPage(webView, "/ap/member/account/updater", () -> goHomeOnSuccess(), () -> goHomeOnFailure());
            }
        });
    }

    @Override
    public boolean isBackEnabled() {
        // While hidden the parent decides.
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

    // Pages outside the account updater flow are treated as external.
    @Override
    protected boolean isWebstoreUrl(String str) {
        // Decides from the URL being opened.
        Uri parse = Uri.parse(str);
        if (parse == null) {
            return false;
        }
        String path = parse.getPath();
        // Only the path is compared, exactly and case-sensitively, so host and query are ignored.
        // A path of /ap/member/account/updater/confirm with any host or query gives false, while
        // /ap/member/account/updater/ with a trailing slash gives true.
        return (path == null || path.isEmpty() || path.equals("/ap/member/account/updater") || path.equals("/ap/member/account/updater/entry") || path.equals("/ap/member/account/updater/confirm") || path.equals("/ap/member/account/updater/complete")) ? false : true;
    }
}
