package app.event;

/**
 * A coupon asked for on a product page before login. After login the product page is opened
 * again, where its coupons can be taken.
 */
public class CouponRequestEvent implements AuthTarget {
    private final String productId;
    private final String amsProductId;

    public CouponRequestEvent(String productId, String amsProductId) {
        this.productId = productId;
        this.amsProductId = amsProductId;
    }

    public String getProductId() {
        return productId;
    }

    public String getAmsProductId() {
        return amsProductId;
    }

    @Override
    public boolean isReadyRequired() {
        return true;
    }
}
