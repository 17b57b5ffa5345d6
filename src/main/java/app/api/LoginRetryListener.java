/*
 * Wraps a ShopApi response listener and, when a request fails, decides whether to log in again and
 * resend it. It keeps the endpoint and parameter map of the request so LoginRetryCallback can add
 * fresh member values to that map and call ShopApi.request again. Successes pass through
 * unchanged.
 */
package app.api;

import app.config.AppPrefs;
import app.config.BrandRegistry;

import com.dranolix.app.msrc.MainActivity;

import http.ApiClient;

import java.util.Map;

import org.json.JSONObject;

class LoginRetryListener implements ApiClient.Callback {
    final ShopApi.ResponseListener listener;
    final boolean retry;
    final Map params;
    final String endpoint;

    LoginRetryListener(ShopApi.ResponseListener listener, boolean retry, Map params, String endpoint) {
        this.listener = listener;
        this.retry = retry;
        this.params = params;
        this.endpoint = endpoint;
    }

    @Override
    public void onFailure(String errorMessage) {
        // A stored user token takes priority. With an activity present, the failure goes to the
        // maintenance screen instead of the listener.
        String token = BrandRegistry.getInstance().getUserToken();
        if (token != null) {
            MainActivity activity = BrandRegistry.getInstance().getActivity();
            if (activity == null) {
                listener.onFailure(errorMessage);
            } else {
                activity.showMaintenance(token);
            }
        } else if (BrandRegistry.getInstance().getReady() && this.retry) {
            // A re-login is tried only for requests that carried customer_code, and only when the
            // stored login id and password are both non-empty. Every other branch reports the
            // original error.
            if (this.params.containsKey("customer_code")) {
                String loginId = AppPrefs.getLoginId();
                String password = AppPrefs.getPassword();
                if (loginId != null && !loginId.isEmpty() && password != null && !password.isEmpty()) {
                    BrandRegistry.getInstance().clearCallback();
                    // This listener is handed to the callback so the resend reuses its endpoint,
                    // map and listener.
                    MemberApi.login(loginId, password, new LoginRetryCallback(this));
                } else {
                    listener.onFailure(errorMessage);
                }
            } else {
                listener.onFailure(errorMessage);
            }
        } else {
            listener.onFailure(errorMessage);
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        listener.onSuccess(response);
    }
}
