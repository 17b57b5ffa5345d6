package com.bazaarvoice.bvandroidsdk;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.BVConversationsClient: prepares review calls against
 * the review service that BVSDK names.
 */
public class BVConversationsClient {
    private final BVSDK sdk;

    private BVConversationsClient(BVSDK sdk) {
        this.sdk = sdk;
    }

    public LoadCallDisplay<ReviewResponse> prepareCall(ReviewsRequest request) {
        return new LoadCallDisplay<>(sdk, request);
    }

    public static final class Builder {
        private final BVSDK sdk;

        public Builder(BVSDK sdk) {
            this.sdk = sdk;
        }

        public BVConversationsClient build() {
            return new BVConversationsClient(sdk);
        }
    }
}
