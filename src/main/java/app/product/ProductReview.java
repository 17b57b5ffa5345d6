/*
 * Holds one product's review summary parsed from JSON: product identity, image, review counts, and
 * one review's title and text. fromJson returns null unless all six string fields and both count
 * keys are present. The review text is shortened only when it is read.
 */
package app.product;

import app.common.AppUtils;
import app.common.JsonUtils;
import app.common.Validators;

import org.json.JSONObject;

public class ProductReview {
    private final String productId;
    private final String amsProductId;
    private final String productName;
    private final String imageUrl;
    private final Integer reviewCount;
    private final Integer highRatingCount;
    private final String reviewTitle;
    private final String reviewText;

    public ProductReview(String productId, String amsProductId, String productName, String imageUrl, Integer reviewCount, Integer highRatingCount, String reviewTitle, String reviewText) {
        this.productId = productId;
        this.amsProductId = amsProductId;
        this.productName = productName;
        this.imageUrl = imageUrl;
        this.reviewCount = reviewCount;
        this.highRatingCount = highRatingCount;
        this.reviewTitle = reviewTitle;
        this.reviewText = reviewText;
    }

    public static ProductReview fromJson(JSONObject json) {
        if (json == null) return null;
        String productId = JsonUtils.optStringOrNull(json, "product_id");
        String amsProductId = JsonUtils.optStringOrNull(json, "ams_product_id");
        String productName = JsonUtils.optStringOrNull(json, "product_name");
        String imageUrl = JsonUtils.optStringOrNull(json, "image_url");
        String reviewTitle = JsonUtils.optStringOrNull(json, "review_title");
        String reviewText = JsonUtils.optStringOrNull(json, "review_text");
        // A missing string among the six makes the whole review unusable, so the method returns
        // null instead of a partly filled object.
        if (Validators.hasNull(
                productId,
                amsProductId,
                productName,
                imageUrl,
                reviewTitle,
                reviewText
        )) return null;
        // The count keys are checked with has because optInt alone gives 0 for an absent key and
        // could not tell a missing count from a real zero.
        if (!json.has("review_count")) return null;
        if (!json.has("review_high_rating_count")) return null;
        // A count that is present but not numeric still becomes 0 here, through optInt's default.
        Integer reviewCount = json.optInt("review_count");
        Integer highRatingCount = json.optInt("review_high_rating_count");
        return new ProductReview(
                productId,
                amsProductId,
                productName,
                imageUrl,
                reviewCount,
                highRatingCount,
                reviewTitle,
                reviewText
        );
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getReviewCount() {
        return reviewCount;
    }

    public Integer getHighRatingCount() {
        return highRatingCount;
    }

    public String getReviewText() {
        // The stored text is kept whole. Each call passes it to AppUtils.truncateByWidth with a
        // width of 190 and "…" as the ellipsis, so the shortened form is worked out again on every
        // read.
        return AppUtils.truncateByWidth(reviewText, 190, "…");
    }

    public String getReviewTitle() {
        return reviewTitle;
    }
}
