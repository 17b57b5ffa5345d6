/*
 * Model for the header row: the header callbacks, the point data the tab layout shows counts from,
 * and the selected tab. Unlike the other items, its tab can change after construction.
 */
package mypage;

import app.product.ItemDetail;

import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout.PointTabType;

public class HeaderItem extends MyPageItem {
    private HeaderListener listener;
    private ItemDetail pointInfo;
    private PointTabType tab;

    public interface HeaderListener {
        void onTabSelected(PointTabType tab);

        void onMoreClicked();
    }

    HeaderItem(HeaderListener listener, ItemDetail pointInfo, PointTabType tab) {
        this.listener = listener;
        this.pointInfo = pointInfo;
        this.tab = tab;
    }

    @Override
    ViewType getViewType() {
        return MyPageItem.ViewType.HEADER;
    }

    public HeaderListener getListener() {
        return this.listener;
    }

    public ItemDetail getPointInfo() {
        return this.pointInfo;
    }

    public PointTabType getTab() {
        return this.tab;
    }

    /**
     * Called from HeaderViewHolder when the user picks a tab, so a later rebind of this item
     * selects the same tab again.
     */
    public void setTab(PointTabType tab) {
        this.tab = tab;
    }
}
