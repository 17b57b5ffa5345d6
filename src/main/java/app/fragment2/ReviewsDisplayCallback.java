/*
 * Handles the one-review lookup from ProductDetailFragment. A failed lookup only fades in the
 * fragment's info layout. A successful lookup also shows the reviews button when any review came
 * back, and a tap on it asks the host to open reviews for the stored product code.
 */
package app.fragment2;

import android.view.View;

import com.bazaarvoice.bvandroidsdk.ConversationsDisplayCallback;
import com.bazaarvoice.bvandroidsdk.ConversationsException;
import com.bazaarvoice.bvandroidsdk.ConversationsResponse;
import com.bazaarvoice.bvandroidsdk.ReviewResponse;

class ReviewsDisplayCallback implements ConversationsDisplayCallback {
    final String productCode;
    final ProductDetailFragment fragment;

    ReviewsDisplayCallback(ProductDetailFragment detailFragment, String code) {
        this.fragment = detailFragment;
        this.productCode = code;
    }

    // ConversationsDisplayCallback
    @Override
    public void onFailure(ConversationsException exception) {
        ProductDetailFragment.fadeInInfoLayout(fragment);
    }

    @Override
    public void onSuccess(ConversationsResponse response) {
        // The cast relies on the call having been prepared from a ReviewsRequest, which is what
        // loadProductDetail sends.
        this.showReviews((ReviewResponse) response);
    }

    public void showReviews(ReviewResponse response) {
        // Only a non-empty result shows the reviews button; the info layout fades in either way.
        if (response.getResults().size() > 0) {
            ProductDetailFragment.getReviewsButton(fragment).setVisibility(View.VISIBLE);
            ProductDetailFragment.getReviewsButton(fragment).setOnClickListener(this::onReviewTagClick);
        }
        ProductDetailFragment.fadeInInfoLayout(fragment);
    }

    private void onReviewTagClick(View v) {
        ProductDetailFragment.getListener(fragment).openReviews(this.productCode);
    }
}
