package com.bazaarvoice.bvandroidsdk;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.ReviewsRequest: the reviews of one product, one page
 * of limit reviews from offset on.
 */
public class ReviewsRequest {
    final String productId;
    final int limit;
    final int offset;

    private ReviewsRequest(Builder builder) {
        this.productId = builder.productId;
        this.limit = builder.limit;
        this.offset = builder.offset;
    }

    public static final class Builder {
        private final String productId;
        private final int limit;
        private final int offset;

        public Builder(String productId, int limit, int offset) {
            this.productId = productId;
            this.limit = limit;
            this.offset = offset;
        }

        public ReviewsRequest build() {
            return new ReviewsRequest(this);
        }
    }
}
