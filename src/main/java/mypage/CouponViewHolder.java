/*
 * Binds a CouponItem into a coupon row: the expiry label, the description, and a background colour
 * that alternates with the item's index. Items of any other type are ignored, so the views keep
 * whatever they showed before.
 */
package mypage;

import android.os.Handler;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import config.ColorIds;
import app.config.ResourceIds;

public class CouponViewHolder extends MyPageViewHolder {
    private ConstraintLayout container;
    private TextView descriptionView;
    private TextView expiryView;
    private int index;
    private int backgroundColorRes;

    CouponViewHolder(View view) {
        super(view);
        this.expiryView = (TextView) view.findViewById(ResourceIds.couponLimitText);
        this.descriptionView = (TextView) view.findViewById(ResourceIds.messageText);
        this.container = (ConstraintLayout) view.findViewById(ResourceIds.couponItemLayout);
    }

    private void startMarquee() {
        this.descriptionView.setSelected(true);
    }

    @Override
    public void bindItem(MyPageItem item) {
        if (!(item instanceof CouponItem)) {
            return;
        }

        CouponItem couponItem = (CouponItem) item;
        Spannable expiryLabel = couponItem.getExpiryLabel();
        this.expiryView.setText(expiryLabel);
        // A null label removes the view from the layout.
        this.expiryView.setVisibility(expiryLabel == null ? View.GONE : View.VISIBLE);
        this.descriptionView.setText(couponItem.getDescriptionText());
        // Selecting the description view lets a TextView set to marquee ellipsizing start
        // scrolling, two seconds after binding. Every bind queues a new delayed post on the
        // binding thread's looper.
        new Handler().postDelayed(() -> {
            this.startMarquee();
        }, 2000);
        // The stored index drives the colour choice below: indexes 0 and 2 take the even colour
        // and 1 takes the odd one. A placeholder row always has index 0.
        this.index = couponItem.getIndex();
        // Alternate the row background by position.
        this.backgroundColorRes = this.index % 2 == 0 ? ColorIds.rowBackgroundEven : ColorIds.rowBackgroundOdd;
        // The colour resource is resolved against the row's own context on each bind.
        this.container.setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(),
                this.backgroundColorRes));
    }
}
