/*
 * Binds one shop coupon row: the expiry text, a description that is selected after a delay, and a
 * background that alternates by index. The click listener set in the constructor reads the item
 * stored by bindItem, so a recycled holder reports the coupon it currently shows. Until a ShopItem
 * with both a listener and a coupon is bound, a tap does nothing.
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

/**
 * Holder of a coupon row with detail. A tap hands the coupon to the row's listener.
 */
public class ListItem extends MyPageViewHolder {
    private ConstraintLayout container;
    private TextView descriptionView;
    private TextView expiryView;
    private ShopItem item;

    ListItem(View view) {
        super(view);
        this.expiryView = (TextView) view.findViewById(ResourceIds.couponLimitText);
        this.descriptionView = (TextView) view.findViewById(ResourceIds.messageText);
        this.container = (ConstraintLayout) view.findViewById(ResourceIds.couponItemLayout);
        view.setOnClickListener(v -> {
            if (this.item != null && this.item.getListener() != null && this.item.getCoupon() != null) {
                this.item.getListener().onCouponSelected(this.item.getCoupon());
            }
        });
    }

    @Override
    public void bindItem(MyPageItem item) {
        // Any other item type leaves the holder untouched, including the item it last stored.
        if (!(item instanceof ShopItem)) {
            return;
        }

        ShopItem shopItem = (ShopItem) item;
        this.item = shopItem;
        Spannable expiryText = shopItem.getExpiryText();
        this.expiryView.setText(expiryText);
        // A null expiry hides the line instead of leaving an empty gap.
        this.expiryView.setVisibility(expiryText == null ? View.GONE : View.VISIBLE);
        this.descriptionView.setText(shopItem.getDescriptionText());
        // setSelected(true) is what lets a marquee TextView scroll; here it is set two seconds
        // after binding.
        new Handler().postDelayed(() -> this.descriptionView.setSelected(true), 2000);
        // Alternate the row background by position, as the coupon rows do.
        int backgroundColorRes = shopItem.getIndex() % 2 == 0 ? ColorIds.rowBackgroundEven : ColorIds.rowBackgroundOdd;
        this.container.setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), backgroundColorRes));
    }
}
