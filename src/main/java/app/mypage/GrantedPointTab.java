/*
 * Empty PointTabHolder subclass whose implicit constructor sets the tab to COUPON.
 */
package app.mypage;

public class GrantedPointTab extends PointTabHolder {
}
