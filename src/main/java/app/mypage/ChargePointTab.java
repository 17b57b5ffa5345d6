/*
 * Empty PointTabHolder subclass; the implicit constructor sets its tab to COUPON.
 */
package app.mypage;

public class ChargePointTab extends PointTabHolder {
}
