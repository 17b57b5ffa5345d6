/*
 * Shows the recommendation row from a RecommendItem: a tab layout, a pager showing three items at
 * a time for the selected tab, and previous and next arrows. bind wires the tab listener, selects
 * the item's stored tab and fills the pager from that tab's list. A tab change stores the tab in
 * the item and tells the item's listener, which in the adapter records it and forwards it to
 * MyPageListener.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.dranolix.app.msrc.widget.my_page.recommend.MyPageRecommendTabLayout;
import com.dranolix.app.msrc.widget.recommend.RecommendLoopingViewPager;

import java.util.List;

import app.config.ResourceIds;

class RecommendViewHolder extends MyPageViewHolder {

    private final View view;
    private final RecommendLoopingViewPager pager;
    private final ImageView nextButton;
    private final MyPageRecommendTabLayout tabLayout;
    private final ImageView prevButton;

    RecommendViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        tabLayout = itemView.findViewById(ResourceIds.recommendTabLayout);
        pager = itemView.findViewById(ResourceIds.recommendPager);
        prevButton = itemView.findViewById(ResourceIds.recommendPrevButton);
        nextButton = itemView.findViewById(ResourceIds.recommendNextButton);
    }

    /**
     * Stores the tab before notifying, so that a later rebind selects the same tab.
     */
    private static void attachTab(RecommendItem item, RecommendItem.MyPageRecommendListener listener, MyPageRecommendTabLayout.MyPageTabType tabType) {
        item.setTab(tabType);
        listener.onTabChanged(tabType);
    }

    private void onPrevClicked(View v) {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    private void onNextClicked(View v) {
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    @Override
    void bind(MyPageItem item) {
        if (!(item instanceof RecommendItem)) {
            return;
        }
        RecommendItem recommendItem = (RecommendItem) item;
        RecommendItem.MyPageRecommendListener listener = recommendItem.getListener();
        tabLayout.setListener(tabType -> attachTab(recommendItem, listener, tabType));
        MyPageRecommendTabLayout.MyPageTabType selectedTab = recommendItem.getTab();
        // The selection comes from the item rather than the view, so a recycled holder shows this
        // row's tab.
        tabLayout.selectTab(selectedTab, false);
        List items = recommendItem.getItems(selectedTab);
        int itemCount = items.size();
        // If the selected tab has no items, the layout is shown with the pager and arrows hidden.
        if (itemCount <= 0) {
            pager.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            return;
        }
        pager.setVisibility(View.VISIBLE);
        pager.setItems(items, listener::onRecommendSelected, 3);
        // With more than three items the arrows show and step the pager by one page; unlike the
        // staff row, they are never dimmed or disabled at the ends.
        if (itemCount > 3) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setOnClickListener(v -> this.onPrevClicked(v));
            nextButton.setOnClickListener(v -> this.onNextClicked(v));
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
    }
}
