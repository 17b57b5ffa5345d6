/*
 * Point tab holder that also records one purchase step section. The constructor is private, so
 * instances come only from the five static factories, each returning a new object. The inherited
 * tab is always COUPON because the implicit super call uses the no-argument constructor.
 */
package app.mypage;

public class PurchaseStepTab extends PointTabHolder {
    public enum Section {
        TOP,
        CONFIRM,
        SHIPPING,
        PAYMENT,
        MAIL_MAGAZINE
    }

    private final Section section;

    private PurchaseStepTab(Section section) {
        this.section = section;
    }

    public Section getSection() {
        return section;
    }

    public static PurchaseStepTab top() {
        return new PurchaseStepTab(Section.TOP);
    }

    public static PurchaseStepTab confirm() {
        return new PurchaseStepTab(Section.CONFIRM);
    }

    public static PurchaseStepTab shipping() {
        return new PurchaseStepTab(Section.SHIPPING);
    }

    public static PurchaseStepTab payment() {
        return new PurchaseStepTab(Section.PAYMENT);
    }

    public static PurchaseStepTab mailMagazine() {
        return new PurchaseStepTab(Section.MAIL_MAGAZINE);
    }
}
