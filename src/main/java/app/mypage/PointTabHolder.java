/*
 * Holds one point tab type. Subclasses that rely on the no-argument constructor get COUPON.
 */
package app.mypage;

import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;

public class PointTabHolder {
    private final MyPagePointTabLayout.PointTabType tab;

    public PointTabHolder(MyPagePointTabLayout.PointTabType tab) {
        this.tab = tab;
    }

    MyPagePointTabLayout.PointTabType getTab() {
        return tab;
    }

    public PointTabHolder() {
        this.tab = MyPagePointTabLayout.PointTabType.COUPON;
    }
}
