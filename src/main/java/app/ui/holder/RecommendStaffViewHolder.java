/*
 * Shows the staff recommendation row from an IconItem: a pager of staff entries, three per page,
 * with previous and next arrows. bind hides the pager and arrows when the list is empty and shows
 * the arrows only for more than three entries. It then hands the list and a callback to the pager.
 * The pager reports page changes back, which re-evaluates which arrows are active, and staff
 * clicks go to the item's listener.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.catalog.Product;
import app.config.ResourceIds;

import com.dranolix.app.msrc.widget.recommend.RecommendStaffViewPager;

import java.util.List;

class RecommendStaffViewHolder extends MyPageViewHolder {

    private final ConstraintLayout rootLayout;
    private final RecommendStaffViewPager pager;
    private final ImageView prevButton;
    private final ImageView nextButton;

    RecommendStaffViewHolder(View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(ResourceIds.recommendStaffLayout);
        pager = itemView.findViewById(ResourceIds.recommendStaffPager);
        prevButton = itemView.findViewById(ResourceIds.recommendStaffPrevButton);
        nextButton = itemView.findViewById(ResourceIds.recommendStaffNextButton);
    }

    /**
     * Pages are zero-based. A disabled arrow is not hidden; it gets no click listener and half
     * opacity.
     */
    private void updateNavigation(Integer pageIndex, Integer pageCount) {
        boolean canPrev = pageIndex > 0;
        prevButton.setOnClickListener(canPrev ? v -> this.onPrevClicked(v) : null);
        prevButton.setAlpha(canPrev ? 1f : 0.5f);
        // three staff entries per page; (pageCount - 1) / 3 is the last page index
        boolean canNext = pageIndex < (pageCount - 1) / 3;
        nextButton.setOnClickListener(canNext ? v -> this.onNextClicked(v) : null);
        nextButton.setAlpha(canNext ? 1f : 0.5f);
    }

    private void onPrevClicked(View view) {
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    private void onNextClicked(View view) {
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    static void notifyPageChanged(RecommendStaffViewHolder holder, Integer pageIndex, Integer pageCount) {
        holder.updateNavigation(pageIndex, pageCount);
    }

    @Override
    void bind(MyPageItem item) {
        if (!(item instanceof IconItem)) {
            return;
        }
        IconItem staffItem = (IconItem) item;
        List items = staffItem.getItems();
        // An empty list still shows the layout, with the pager and arrows hidden.
        if (items.isEmpty()) {
            pager.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            return;
        }
        pager.setVisibility(View.VISIBLE);
        int itemCount = items.size();
        // Three or fewer entries fit on one page, so the arrows are hidden. Above three,
        // navigation starts from the pager's current page.
        if (itemCount > 3) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            updateNavigation(pager.getCurrentItem(), itemCount);
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        pager.setStaffs(items, 3, new RecommendStaffViewPager.RecommendListener() {
            @Override
            public void onStaffClick(Product product) {
                staffItem.getListener().onRecommendItemClicked(product);
            }

            @Override
            public void onPageChanged(Integer pageIndex) {
                // itemCount is captured from this bind, so later page changes use the list size as
                // it was when the row was bound.
                notifyPageChanged(RecommendStaffViewHolder.this, pageIndex, itemCount);
            }
        });
        rootLayout.setVisibility(View.VISIBLE);
    }
}
