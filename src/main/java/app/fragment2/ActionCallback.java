/*
 * Bridges a click-login request back to its fragment: on success the event's URL goes through the
 * fragment's URL handling, and on error an alert with the link-open error text is shown.
 */
package app.fragment2;

import app.api.ClickLoginApi;
import app.config.StringRes;
import app.event.ClickLoginEvent;

class ActionCallback implements ClickLoginApi.ClickLoginCallback {
    final BaseApiFragment fragment;
    final ClickLoginEvent event;

    ActionCallback(BaseApiFragment fragment, ClickLoginEvent event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void onSuccess(String str) {
        BaseApiFragment.handleUrlOn(this.fragment, this.event.getUrl());
    }

    @Override
    public void onError(String str, String str2) {
        this.fragment.createAlertDialog(null, this.fragment.getStringResource(StringRes.linkOpenError));
    }
}
