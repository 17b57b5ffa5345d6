/*
 * Completes a click login once the store session is refreshed. On success it stores a fixed
 * far-off coupon date under the listener's code and subCode and passes the click-login response
 * on. On failure it reports the generic request-error text with a null code.
 */
package app.api;

import app.common.DateUtils;

import app.config.AppPrefs;
import app.config.StringRes;

import com.dranolix.app.msrc.RunwayChannelApp;

class AuthListener implements CartApi.SessionCallback {
    final ClickLoginListener listener;
    final String token;

    AuthListener(ClickLoginListener listener, String token) {
        this.listener = listener;
        this.token = token;
    }

    @Override
    public void onSuccess() {
        AppPrefs.saveCouponDate(listener.code, listener.subCode,
            DateUtils.parseDefault("9999-12-31 23:59:59"));
        listener.callback.onSuccess(token);
    }

    @Override
    public void onError(String errorMessage) {
        String errorMsg = RunwayChannelApp.getStringResource(StringRes.requestError);
        listener.callback.onError(null, errorMsg);
    }
}
