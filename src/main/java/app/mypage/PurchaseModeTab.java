/*
 * Point tab holder that also records a purchase mode. The private constructor means instances come
 * only from the three factories, each returning a new object whose tab is COUPON.
 */
package app.mypage;

public class PurchaseModeTab extends PointTabHolder {
    private final Mode mode;
    public enum Mode {
        PURCHASE_ONLINE,
        PURCHASE_STORE,
        BROWSING
    }

    private PurchaseModeTab(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public static PurchaseModeTab purchaseOnline() {
        return new PurchaseModeTab(Mode.PURCHASE_ONLINE);
    }

    public static PurchaseModeTab purchaseStore() {
        return new PurchaseModeTab(Mode.PURCHASE_STORE);
    }

    public static PurchaseModeTab browsing() {
        return new PurchaseModeTab(Mode.BROWSING);
    }
}
