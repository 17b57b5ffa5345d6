/*
 * Memberless PointTabHolder subclass; the implicit no-argument constructor gives COUPON.
 */
package app.mypage;

public class SummaryPointTab extends PointTabHolder {
}
