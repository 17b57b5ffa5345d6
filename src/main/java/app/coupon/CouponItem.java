/*
 * Immutable list entry pairing one coupon with the ClickListener its use button calls. Its view
 * type is the SHOP_COUPON list type, whose layout ListItem.ViewType supplies.
 */
package app.coupon;

import app.customer.PointCouponParser;

public class CouponItem extends ListItem {

    CouponItem(final PointCouponParser.CouponDetail coupon, final ClickListener listener) {
        this.coupon = coupon;
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick();
    }

    @Override
    ViewType getViewType() {
        return ViewType.SHOP_COUPON;
    }

    public ClickListener getListener() {
        return listener;
    }

    public PointCouponParser.CouponDetail getCoupon() {
        return coupon;
    }

    private final PointCouponParser.CouponDetail coupon;
    private final ClickListener listener;
}
