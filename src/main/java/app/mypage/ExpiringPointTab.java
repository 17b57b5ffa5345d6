/*
 * PointTabHolder subclass without members; its tab is always COUPON.
 */
package app.mypage;

public class ExpiringPointTab extends PointTabHolder {
}
