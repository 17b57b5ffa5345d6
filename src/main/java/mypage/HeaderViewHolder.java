/*
 * Binds a HeaderItem into the point tab layout. It installs the tab and more-button listeners,
 * passes the point data for the counts, then selects the item's tab. Other item types are ignored.
 */
package mypage;

import android.view.View;

import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout;
import com.dranolix.app.msrc.widget.my_page.point.MyPagePointTabLayout.PointTabType;

import app.config.ResourceIds;
import app.product.ItemDetail;

public class HeaderViewHolder extends MyPageViewHolder {
    private MyPagePointTabLayout tabLayout;

    HeaderViewHolder(View view) {
        super(view);
        this.tabLayout = (MyPagePointTabLayout) view.findViewById(ResourceIds.pointTabLayout);
    }

    @Override
    public void bindItem(MyPageItem item) {
        if (!(item instanceof HeaderItem)) {
            return;
        }
        HeaderItem headerItem = (HeaderItem) item;
        HeaderItem.HeaderListener listener = headerItem.getListener();
        ItemDetail point = headerItem.getPointInfo();
        PointTabType tab = headerItem.getTab();
        // A tab selection first writes the new tab back to the item, then notifies the header
        // listener.
        this.tabLayout.setListeners(selected -> {
            headerItem.setTab(selected);
            listener.onTabSelected(selected);
        }, listener::onMoreClicked);
        this.tabLayout.setCount(point);
        this.tabLayout.selectTab(tab);
    }
}
