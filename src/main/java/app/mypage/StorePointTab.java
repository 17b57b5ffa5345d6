/*
 * PointTabHolder subclass with no members, so its tab is COUPON.
 */
package app.mypage;

public class StorePointTab extends PointTabHolder {
}
