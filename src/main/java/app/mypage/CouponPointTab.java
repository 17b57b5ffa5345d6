/*
 * Memberless PointTabHolder subclass; the inherited no-argument constructor gives it COUPON.
 */
package app.mypage;

public class CouponPointTab extends PointTabHolder {
}
