/*
 * Binds the guest row's login, registration and mail buttons so that each tap reaches a
 * GuestListener, which MenuAdapter implements. The constructor looks up the views once. bind only
 * attaches click handlers, so the same holder can be rebound to another item.
 */
package app.menu;

import android.view.View;
import android.widget.Button;

import app.config.ResourceIds;

class GuestViewHolder extends MenuViewHolder {
    interface GuestListener {
        void openLogin();
        void openRegistration();
        void openWebPage(String url, boolean autoLogin);
    }

    private final GuestListener listener;
    private Button loginButton;
    private Button registerButton;
    private Button mailButton;

    GuestViewHolder(View itemView, GuestListener listener) {
        super(itemView);
        this.listener = listener;
        loginButton = itemView.findViewById(ResourceIds.btn_login);
        registerButton = itemView.findViewById(ResourceIds.btn_registration);
        mailButton = itemView.findViewById(ResourceIds.btn_shop_magazine);
    }

    private void onLoginClick(View view) { listener.openLogin(); }
    private void onRegisterClick(View view) { listener.openRegistration(); }
    /**
     * autoLogin is false for the mail page, unlike the member row's entry page, which passes true.
     */
    private void onMailClick(String url, View view) { listener.openWebPage(url, false); }

    @Override
    void bind(MenuItem item) {
        // Any item other than a GuestItem leaves the buttons untouched, so handlers from an
        // earlier bind stay active.
        if (!(item instanceof GuestItem)) {
            return;
        }

        GuestItem guestItem = (GuestItem) item;
        loginButton.setOnClickListener(view -> this.onLoginClick(view));
        registerButton.setOnClickListener(view -> this.onRegisterClick(view));

        // The URL is read once at bind time and captured by the lambda, so a tap reuses that
        // value.
        final String url = guestItem.getMailUrl();
        mailButton.setOnClickListener(view -> this.onMailClick(url, view));
    }
}
