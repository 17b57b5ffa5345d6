/*
 * Handles the outcome of the re-login started by LoginRetryListener: a failure becomes one message
 * for the wrapped listener, and a success resends the original request.
 */
package app.api;

import app.product.SelectableItem;

import java.util.Locale;

class LoginRetryCallback implements MemberApi.LoginCallback {
    final LoginRetryListener retryListener;

    LoginRetryCallback(LoginRetryListener wrapper) {
        this.retryListener = wrapper;
    }

    @Override
    public void onError(String errorCode, String message) {
        String fullMessage;
        if (errorCode != null && !errorCode.isEmpty()) {
            fullMessage = String.format(
                    Locale.US, "ECのログインに失敗しました。[%s]", errorCode
            );
        } else if (message != null && !message.isEmpty()) {
            fullMessage = message;
        } else {
            fullMessage = "ECのログインに失敗しました。";
        }

        retryListener.listener.onFailure(fullMessage);
    }

    @Override
    public void onSuccess(SelectableItem user) {
        String id = user.getId();
        String name = user.getName();
        // Id goes in as customer_code and name as token, in the same map the failed call used.
        // Passing false gives the resend a non-retrying listener, so it cannot log in again.
        retryListener.params.put("customer_code", id);
        retryListener.params.put("token", name);

        // Make Request with added keys
        ShopApi.request(retryListener.endpoint, retryListener.params, retryListener.listener, false);
    }
}
