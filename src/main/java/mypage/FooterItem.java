/*
 * Carries the footer row's callbacks and the tab it belongs to. FooterViewHolder uses the tab to
 * choose the title, the action text and which callback each tap fires.
 */
package mypage;

import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout.PointTabType;

public class FooterItem extends MyPageItem {
    private final FooterListener listener;
    private final PointTabType pointTabType;

    /**
     * Six callbacks in all: a title tap and an action-link tap for each of the three tabs.
     */
    public interface FooterListener {
        void onCouponLinkClicked();

        void onPassportLinkClicked();

        void onPassportClicked();

        void onLimitedClicked();

        void onLimitedLinkClicked();

        void onCouponClicked();
    }

    FooterItem(FooterListener listener, PointTabType tabType) {
        this.listener = listener;
        this.pointTabType = tabType;
    }

    @Override
    ViewType getViewType() {
        return MyPageItem.ViewType.FOOTER;
    }

    public FooterListener getListener() {
        return this.listener;
    }

    public PointTabType getTab() {
        return this.pointTabType;
    }
}
