/*
 * Fills the footer row according to the item's tab. Each of the three handled tabs gets its own
 * title and action text, and the title and the action container are wired to that tab's pair of
 * FooterListener callbacks. Because the click listeners are set again on each bind, a recycled
 * holder takes the new tab's handlers. Non-footer items are ignored.
 */
package mypage;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranolix.app.msrc.RunwayChannelApp;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout.PointTabType;

import app.config.ResourceIds;
import app.config.StringRes;

public class FooterViewHolder extends MyPageViewHolder {
    private ConstraintLayout actionContainer;
    private TextView actionLabel;
    private TextView titleView;

    FooterViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(ResourceIds.footerTitleText);
        this.actionContainer = (ConstraintLayout) view.findViewById(ResourceIds.footerActionLayout);
        this.actionLabel = (TextView) view.findViewById(ResourceIds.footerActionText);
    }

    @Override
    public void bindItem(MyPageItem item) {
        if (!(item instanceof FooterItem)) {
            return;
        }
        FooterItem.FooterListener listener = ((FooterItem) item).getListener();
        PointTabType tab = ((FooterItem) item).getTab();
        // A null tab makes this switch throw a NullPointerException. A tab outside these three
        // cases leaves the views as they were last bound.
        switch (tab) {
            case LIMITED:
                this.titleView.setText(RunwayChannelApp.getAppResources().getString(StringRes.footerLimitedTitle));
                this.titleView.setOnClickListener((view) -> {
                    listener.onLimitedClicked();
                });
                // Visibility is set in each branch, so the action container shows for every
                // handled tab, whatever state it was in before.
                this.actionContainer.setVisibility(View.VISIBLE);
                this.actionContainer.setOnClickListener((view) -> {
                    listener.onLimitedLinkClicked();
                });
                this.actionLabel.setText(RunwayChannelApp.getAppResources().getString(StringRes.footerLimitedAction));
                break;
            case MS_PASSPORT:
                this.titleView.setText(RunwayChannelApp.getAppResources().getString(StringRes.footerPassportTitle));
                this.titleView.setOnClickListener((view) -> {
                    listener.onPassportClicked();
                });
                this.actionContainer.setVisibility(View.VISIBLE);
                this.actionContainer.setOnClickListener((view) -> {
                    listener.onPassportLinkClicked();
                });
                this.actionLabel.setText(RunwayChannelApp.getAppResources().getString(StringRes.footerPassportAction));
                break;
            case COUPON:
                this.titleView.setText(RunwayChannelApp.getAppResources().getString(StringRes.footerCouponTitle));
                this.titleView.setOnClickListener((view) -> {
                    listener.onCouponClicked();
                });
                this.actionContainer.setVisibility(View.VISIBLE);
                this.actionContainer.setOnClickListener((view) -> {
                    listener.onCouponLinkClicked();
                });
                // This branch passes the string resource id straight to setText, and TextView
                // resolves it from its own context. The other branches look the string up in the
                // application's resources first.
                this.actionLabel.setText(StringRes.footerCouponAction);
                break;
        }
    }
}
