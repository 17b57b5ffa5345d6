/*
 * Holds the signed-in member's name and counts for the login row and formats them for display.
 * MenuAdapter fills it through setName and setCounts after construction, so until then the names
 * read as empty and the counts as null.
 */
package app.menu;

import java.util.Locale;

import app.config.ApiEndpoints;

class LoginItem extends MenuItem {
    @Override MenuViewType getViewType() { return MenuViewType.LOGIN_USER; }

    private String firstName;
    private String lastName;
    private Integer points;
    private Integer coupons;

    public String getFirstName() { return firstName != null ? firstName : ""; }
    public String getLastName()  { return lastName  != null ? lastName  : ""; }

    /**
     * The value is grouped with a US comma and padded to width 3: 12345 gives "12,345" and 5 gives
     * "  5". The result stays null until setCounts has run.
     */
    String getPointsText() { return points == null ? null : String.format(Locale.US, "%,3d", points); }
    String getCouponText() { return coupons == null ? null : String.format(Locale.US, "%,3d",coupons); }
    String getEntryUrl() {
        return String.format(
                Locale.US, "%s/ap/member/mag/entry?aid3=rclmenu_mail",
                ApiEndpoints.urlWebStore
        );
    }
    String getGreeting() {
        // It uses the null-safe getters, so an unset name never prints as "null".
        return String.format(Locale.US, "%s %s さん", getFirstName(), getLastName());
    }

    void setName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * The int arguments are boxed into the Integer fields, so after this call both count texts are
     * non-null.
     */
    void setCounts(int points, int coupons) {
        this.points = points;
        this.coupons = coupons;
    }
}
