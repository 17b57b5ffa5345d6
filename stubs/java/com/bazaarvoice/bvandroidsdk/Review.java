package com.bazaarvoice.bvandroidsdk;

import org.json.JSONObject;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.Review: one review, read from a "Results" entry.
 */
public class Review {
    private final String id;
    private final String productId;
    private final int rating;
    private final String title;
    private final String reviewText;
    private final String userNickname;

    /**
     * Absent fields read as empty strings and a rating of 0 here, where the SDK's parsed model
     * leaves them null.
     */
    Review(JSONObject json) {
        this.id = json.optString("Id");
        this.productId = json.optString("ProductId");
        this.rating = json.optInt("Rating");
        this.title = json.optString("Title");
        this.reviewText = json.optString("ReviewText");
        this.userNickname = json.optString("UserNickname");
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public Integer getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public String getReviewText() {
        return reviewText;
    }

    public String getUserNickname() {
        return userNickname;
    }
}
