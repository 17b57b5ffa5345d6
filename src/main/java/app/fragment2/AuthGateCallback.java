/*
 * Relays the outcome of a CartApi session check to the fragment's actions. On success it runs the
 * success action; on error it ignores the message, shows the generic error alert and runs the
 * failure action.
 */
package app.fragment2;

import app.api.CartApi;

import app.config.StringRes;

class AuthGateCallback implements CartApi.SessionCallback {
    final ProductListFragment fragment;
    final Runnable failureAction;
    final Runnable successAction;

    AuthGateCallback(ProductListFragment fragment, Runnable successAction, Runnable failureAction) {
        this.fragment = fragment;
        this.successAction = successAction;
        this.failureAction = failureAction;
    }

    @Override
    public void onError(String message) {
        this.fragment.createAlertDialog(null, this.fragment.getStringResource(StringRes.errorMessage));
        this.failureAction.run();
    }

    @Override
    public void onSuccess() {
        this.successAction.run();
    }
}
