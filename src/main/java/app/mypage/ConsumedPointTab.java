/*
 * PointTabHolder subclass with no members; its tab is COUPON through the implicit constructor.
 */
package app.mypage;

public class ConsumedPointTab extends PointTabHolder {
}
