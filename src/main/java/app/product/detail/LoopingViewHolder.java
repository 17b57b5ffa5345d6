/*
 * Shows a SimilarImagesFeedItem's products in a looping pager with previous and next arrows. bind
 * hands the products and the click listener to the pager. The arrows appear only when there are
 * more than three products, and the whole row is hidden when there are none. Other item types are
 * ignored.
 */
package app.product.detail;

import android.view.View;
import android.widget.ImageView;

import app.config.ResourceIds;
import app.product.ProductInfo;
import com.dranolix.app.msrc.widget.recommend.RecommendLoopingViewPager;

import java.util.List;

public class LoopingViewHolder extends RecommendViewHolder {
    private View itemView;
    private RecommendLoopingViewPager viewPager;
    private ImageView previousButton;
    private ImageView nextButton;

    LoopingViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        viewPager = (RecommendLoopingViewPager) itemView.findViewById(ResourceIds.loopingPager);
        previousButton = (ImageView) itemView.findViewById(ResourceIds.loopingPrevious);
        nextButton = (ImageView) itemView.findViewById(ResourceIds.loopingNext);
    }

    /**
     * Each arrow moves the pager by a single position with a smooth scroll.
     */
    private void onPreviousClick(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    private void onNextClick(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    @Override
    public void bind(ProductDetailViewItem item) {
        if (!(item instanceof SimilarImagesFeedItem)) {
            return;
        }
        SimilarImagesFeedItem similarImagesFeed = (SimilarImagesFeedItem) item;
        SimilarImagesFeedItem.SimilarImagesClickListener clickListener = similarImagesFeed.getListener();
        List<ProductInfo> items = similarImagesFeed.getItems();
        int itemCount = items.size();
        if (itemCount > 0) {
            // The same number 3 is passed to the pager and used as the arrow threshold below.
            viewPager.setItems(items, clickListener::onSelect, 3);
            if (itemCount > 3) {
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setOnClickListener(v -> onPreviousClick(v));
                nextButton.setOnClickListener(v -> onNextClick(v));
            } else {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
            // Visibility is set on every bind because a recycled holder may have been hidden for
            // an empty list.
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

}
