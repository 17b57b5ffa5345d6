/*
 * Point tab holder carrying a Boolean flag, which may be null, and a text; its tab is COUPON.
 */
package app.mypage;

public class FlaggedPointTab extends PointTabHolder {
    private final Boolean flag;
    private final String text;

    public FlaggedPointTab(Boolean bool, String str) {
        this.flag = bool;
        this.text = str;
    }

    Boolean getFlag() {
        return this.flag;
    }

    String getText() {
        return this.text;
    }
}
