/*
 * Immutable list entry carrying one coupon, the code string to show and encode, and the listener
 * its buttons call; it always reports the SHOP_COUPON detail view type.
 */
package app.coupon;

import app.customer.PointCouponParser;

public class BarcodeItem extends DetailListItem {

    BarcodeItem(final PointCouponParser.CouponDetail coupon, final String code, final BarcodeListener listener) {
        this.coupon = coupon;
        this.code = code;
        this.listener = listener;
    }

    /**
     * Two tap events; BarcodeHolder ties them to buttons and BarcodeAdapter ties them to
     * callbacks.
     */
    public interface BarcodeListener {
        void onPrimary();
        void onSecondary();
    }

    @Override
    DetailViewType getViewType() {
        return DetailViewType.SHOP_COUPON;
    }

    public String getCode() {
        return code;
    }

    public BarcodeListener getListener() {
        return listener;
    }

    public PointCouponParser.CouponDetail getCoupon() {
        return coupon;
    }

    private final PointCouponParser.CouponDetail coupon;
    private final String code;
    private final BarcodeListener listener;
}
