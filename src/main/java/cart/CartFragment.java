package cart;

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

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CustomWebView;

/**
 * The cart tab: the web cart page of the store, in the web session of the logged-in member.
 */
public class CartFragment extends AppWebFragment {
    private static final String CART_PATH = "/ap/cart/";

    private CustomWebView webView;

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * When logged in, the web session is made sure of first; a failed login shows an alert and
     * runs onFailure. onLoaded runs once the page can be shown. With reload, a page already shown
     * is loaded again, so a cart changed elsewhere is up to date.
     */
    public void loadCart(boolean reload, Runnable onFailure, Runnable onLoaded) {
        if (!BrandRegistry.getInstance().getReady()) {
            reloadShownPage(reload);
            onLoaded.run();
            return;
        }
        CartApi.ensureLoggedIn(new CartApi.SessionCallback() {
            @Override
            public void onSuccess() {
                reloadShownPage(reload);
                onLoaded.run();
            }

            @Override
            public void onError(String errorMessage) {
                MainActivity activity = getMainActivity();
                if (activity != null) {
                    String displayMessage = TextUtils.isEmpty(errorMessage) ? getStringResource(StringRes.loginErrorMessage) : errorMessage;
                    activity.showAlert(getStringResource(StringRes.loginErrorTitle), displayMessage);
                }
                onFailure.run();
            }
        });
    }

    private void reloadShownPage(boolean reload) {
        if (reload && webView != null && getView() != null) {
            showSpinner();
            webView.reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the hideSpinner of the page-finished and error callbacks.
        showSpinner();
        loadPage(webView, CART_PATH, () -> webView.setVisibility(View.VISIBLE), () -> hideSpinner());
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener.setPageTitle(getPageType(), "");
        View view = inflater.inflate(LayoutRes.fragmentWebView, container, false);
        webView = (CustomWebView) view.findViewById(ResourceIds.webView);
        // Hidden until the page is set up.
        webView.setVisibility(View.GONE);
        return view;
    }
}
