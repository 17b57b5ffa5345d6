/*
 * Binds a ReviewCarouselItem by giving its reviews and a method reference to the listener's
 * onReviewClick to the review pager, then linking the page control to that pager.
 */
package app.coordinate;

import android.view.View;

import com.dranolix.app.msrc.widget.PageControlView;
import com.dranolix.app.msrc.widget.top.review.ReviewCarouselViewPager;

import java.util.List;

import app.config.ResourceIds;

public class ReviewCarouselViewHolder extends BaseHolder {

    private ReviewCarouselViewPager pager;
    private PageControlView pageControl;

    ReviewCarouselViewHolder(View itemView) {
        super(itemView);

        pager = itemView.findViewById(ResourceIds.reviewCarouselPager);
        pageControl = itemView.findViewById(ResourceIds.reviewPageControl);
    }

    @Override
    public void bind(TopItem item) {
        if (!(item instanceof ReviewCarouselItem)) return;

        ReviewCarouselItem reviewCarouselItem = (ReviewCarouselItem) item;
        final ReviewCarouselItem.ReviewListener listener = reviewCarouselItem.getListener();
        final List reviews = reviewCarouselItem.getReviews();

        pager.setReviews(reviews, listener::onReviewClick);
        // Linked after setReviews, so the page control is attached once the pager holds the new
        // reviews.
        pageControl.setLoopingViewPager(pager);
    }
}
