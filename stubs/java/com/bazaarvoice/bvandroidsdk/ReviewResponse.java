package com.bazaarvoice.bvandroidsdk;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.ReviewResponse: the reviews of one page.
 */
public class ReviewResponse extends ConversationsResponse {
    private final List<Review> results;

    ReviewResponse(List<Review> results, int totalResults) {
        super(totalResults);
        this.results = Collections.unmodifiableList(results);
    }

    public List<Review> getResults() {
        return results;
    }
}
