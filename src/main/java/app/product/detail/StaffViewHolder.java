/*
 * Shows a StaffFeedItem's products in a paged view, three per page, with previous and next
 * buttons. bind hides the container for an empty list and sets up the buttons from the pager's
 * current page. It then hands the products to the pager with a listener that forwards clicks and
 * refreshes the buttons on each page change. Other item types are ignored.
 */
package app.product.detail;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.catalog.Product;
import app.config.ResourceIds;
import com.dranolix.app.msrc.widget.recommend.RecommendStaffViewPager;

import java.util.List;

public class StaffViewHolder extends RecommendViewHolder {
    private final ConstraintLayout container;
    private final RecommendStaffViewPager viewPager;
    private final ImageView previousButton;
    private final ImageView nextButton;

    StaffViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(ResourceIds.container);
        viewPager = itemView.findViewById(ResourceIds.viewPager);
        previousButton = itemView.findViewById(ResourceIds.previousButton);
        nextButton = itemView.findViewById(ResourceIds.nextButton);
    }

    private void onPreviousClick(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    private void onNextClick(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    // Pages hold three entries each; the buttons dim at the first and last page.
    private void updateNavigation(Integer currentPage, Integer itemCount) {
        boolean hasPrevious = currentPage > 0;
        previousButton.setOnClickListener(hasPrevious ? v -> onPreviousClick(v) : null);
        previousButton.setAlpha(hasPrevious ? 1.0f : 0.5f);
        boolean hasNext = currentPage < (itemCount - 1) / 3;
        nextButton.setOnClickListener(hasNext ? v -> onNextClick(v) : null);
        nextButton.setAlpha(hasNext ? 1.0f : 0.5f);
    }

    @Override
    void bind(ProductDetailViewItem item) {
        if (!(item instanceof StaffFeedItem)) {
            return;
        }
        StaffFeedItem staffFeed = (StaffFeedItem) item;
        List<Product> staffs = staffFeed.getItems();
        if (staffs.isEmpty()) {
            // Only the container is hidden; the pager is not given the empty list.
            container.setVisibility(View.GONE);
            return;
        }
        int itemCount = staffs.size();
        // Three or fewer items fit on one page. In that case the buttons are hidden.
        if (itemCount > 3) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            // The buttons start from the pager's current page before setStaffs runs; later changes
            // arrive through onPageChanged.
            updateNavigation(viewPager.getCurrentItem(), itemCount);
        } else {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        viewPager.setStaffs(staffs, 3, new RecommendStaffViewPager.RecommendListener() {
            @Override
            public void onStaffClick(Product product) {
                staffFeed.getListener().onSelect(product);
            }

            @Override
            public void onPageChanged(Integer currentPage) {
                updateNavigation(currentPage, itemCount);
            }
        });
        container.setVisibility(View.VISIBLE);
    }
}
