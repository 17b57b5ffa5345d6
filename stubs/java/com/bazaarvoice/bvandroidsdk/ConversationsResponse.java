package com.bazaarvoice.bvandroidsdk;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.ConversationsResponse: the base of the replies.
 */
public abstract class ConversationsResponse {
    private final int totalResults;

    ConversationsResponse(int totalResults) {
        this.totalResults = totalResults;
    }

    public Integer getTotalResults() {
        return totalResults;
    }
}
