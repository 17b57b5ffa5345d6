/*
 * Data for the POINT row: the listener, the user detail and the selected point tab, which
 * MyPagePointHolder passes into its nested adapter on every bind.
 */
package app.ui.holder;

import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;

import app.customer.PointCouponParser;
import app.product.ItemDetail;

public class MyPagePointItem extends MyPageItem {

    private final MyPagePointListener listener;
    private final ItemDetail user;
    /**
     * The only mutable field; setPointTab stores a new selection so the next bind builds the
     * adapter for it.
     */
    private MyPagePointTabLayout.PointTabType pointTab;

    MyPagePointItem(MyPagePointListener listener, ItemDetail user, MyPagePointTabLayout.PointTabType pointTab) {
        this.listener = listener;
        this.user = user;
        this.pointTab = pointTab;
    }

    @Override
    ViewType getViewType() {
        return ViewType.POINT;
    }

    public MyPagePointListener getListener() {
        return listener;
    }

    public ItemDetail getUser() {
        return user;
    }

    public MyPagePointTabLayout.PointTabType getPointTab() {
        return pointTab;
    }

    public void setPointTab(MyPagePointTabLayout.PointTabType pointTab) {
        this.pointTab = pointTab;
    }

    /**
     * Callbacks for the point section: onPointLoaded hands over a PointCouponParser.CouponDetail,
     * onTabSelected the chosen tab, and the rest take no arguments.
     */
    public interface MyPagePointListener {
        void onTabSelected(MyPagePointTabLayout.PointTabType tabType);
        void onItemClicked();
        void onHelpClicked();
        void onBuyClicked();
        void onGiftClicked();
        void onRefreshClicked();
        void onLinkClicked();
        void onPointLoaded(PointCouponParser.CouponDetail couponDetail);
        void onEmptyShown();
    }
}
