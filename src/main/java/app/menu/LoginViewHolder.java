/*
 * Shows the member row: a greeting plus point and coupon texts taken from a LoginItem, and three
 * tap targets (member area, point history, entry page) routed to a LoginListener. The constructor
 * finds the views once. bind refreshes text and handlers on every rebind, including the rebinds
 * that MenuAdapter triggers with notifyItemChanged after updateMemberInfo or updatePoints.
 */
package app.menu;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ResourceIds;

class LoginViewHolder extends MenuViewHolder {
    interface LoginListener {
        void openPointHistory();
        void openMemberPage();
        void openWebPage(String url, boolean autoLogin);
    }

    private final LoginListener listener;
    private final TextView greetingView;
    private final TextView pointsView;
    private final TextView couponView;
    private final ConstraintLayout memberLayout;
    private final Button pointButton;
    private final Button entryButton;

    LoginViewHolder(View itemView, LoginListener listener) {
        super(itemView);
        this.listener = listener;
        this.greetingView = itemView.findViewById(ResourceIds.name);
        this.pointsView = itemView.findViewById(ResourceIds.point);
        this.couponView = itemView.findViewById(ResourceIds.couponPoint);
        this.memberLayout = itemView.findViewById(ResourceIds.memberInformation);
        this.pointButton = itemView.findViewById(ResourceIds.pointHistory);
        this.entryButton = itemView.findViewById(ResourceIds.entry);
    }

    private void onMemberPageClick(View view) { listener.openMemberPage(); } // memberLayout
    private void onPointClick(View view) { listener.openPointHistory(); }
    private void onEntryClick(String url, View view) { listener.openWebPage(url, true); }

    @Override
    void bind(MenuItem item) {
        // A non-LoginItem is ignored, which leaves the earlier text and handlers in place.
        if (!(item instanceof LoginItem)) {
            return;
        }

        LoginItem loginItem = (LoginItem) item;

        String greeting = loginItem.getGreeting();
        greetingView.setText(greeting);

        String pointsText = loginItem.getPointsText();
        // Before setCounts has run this text is null, and a TextView shows that as empty.
        pointsView.setText(pointsText);

        String couponText = loginItem.getCouponText();
        couponView.setText(couponText);

        // The tap target for the member page is the whole member-information layout, not a single
        // button.
        memberLayout.setOnClickListener(view -> this.onMemberPageClick(view));
        pointButton.setOnClickListener(view -> this.onPointClick(view));

        // The URL is captured at bind time. autoLogin is passed as true for this page, unlike the
        // guest mail link.
        final String entryUrl = loginItem.getEntryUrl();
        entryButton.setOnClickListener(view -> onEntryClick(entryUrl, view));

    }
}
