/*
 * Holds product reviews and a review click listener for the carousel row; ReviewCarouselViewHolder
 * hands the reviews to the review pager and passes onReviewClick as the pager's callback.
 */
package app.coordinate;

import app.product.ProductReview;

import java.util.List;

/***
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class ReviewCarouselItem extends TopItem {

    /**
     * Stored without a null check, unlike RankingItem and SubBannerItem.
     */
    private final List reviews;
    private final ReviewListener listener;

    ReviewCarouselItem(List reviews,
                       ReviewListener listener) {
        this.reviews = reviews;
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.REVIEW_CAROUSEL;
    }

    public ReviewListener getListener() {
        return listener;
    }

    public List getReviews() {
        return reviews;
    }

    public interface ReviewListener {
        /***
         * レビューアイテムがクリックされました。
         *
         * @param productReview レビュー情報
         */
        void onReviewClick(ProductReview productReview);
    }
}
