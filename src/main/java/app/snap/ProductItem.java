/*
 * Represents one product worn in a coordinate, parsed from JSON with its product, variation,
 * category, color and size codes and a ProductImage. fromJson requires every field, so a built
 * item never holds a null or empty code or a missing image. Snap collects these items into its
 * coordinate item list and silently skips entries for which this returns null.
 */
package app.snap;

import app.common.JsonUtils;

import org.json.JSONObject;

public class ProductItem {
    private final String productId;
    private final String variationId;
    private final String categoryCode;
    private final String colorCode;
    private final String sizeCode;
    private final ProductImage image;

    private ProductItem(String productId, String variationId, String categoryCode, String colorCode, String sizeCode,
                        ProductImage image) {
        this.productId = productId;
        this.variationId = variationId;
        this.categoryCode = categoryCode;
        this.colorCode = colorCode;
        this.sizeCode = sizeCode;
        this.image = image;
    }

    /**
     * Each check stops at the first missing or empty value. For example, an entry with every code
     * but an image lacking url_125 still returns null, because ProductImage.fromJson fails.
     */
    static ProductItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String productId = JsonUtils.optStringOrNull(json, "product_id");
        if (productId == null || productId.isEmpty()) {
            return null;
        }
        String variationId = JsonUtils.optStringOrNull(json, "variation_id");
        if (variationId == null || variationId.isEmpty()) {
            return null;
        }
        String categoryCode = JsonUtils.optStringOrNull(json, "category_code");
        if (categoryCode == null || categoryCode.isEmpty()) {
            return null;
        }
        String colorCode = JsonUtils.optStringOrNull(json, "color_code");
        if (colorCode == null || colorCode.isEmpty()) {
            return null;
        }
        String sizeCode = JsonUtils.optStringOrNull(json, "size_code");
        if (sizeCode == null || sizeCode.isEmpty()) {
            return null;
        }
        // optJSONObject gives null for a missing or non-object image, and ProductImage.fromJson
        // turns that null into null.
        ProductImage image = ProductImage.fromJson(json.optJSONObject("image"));
        if (image == null) {
            return null;
        }

        return new ProductItem(productId, variationId, categoryCode, colorCode, sizeCode, image);
    }

    // 返回商品ID
    public String getProductId() {
        return productId;
    }

    // 返回商品颜色代码
    public String getColorCode() {
        return colorCode;
    }

    // 返回商品尺寸代码
    public String getSizeCode() {
        return sizeCode;
    }

    // 返回商品款式ID
    public String getVariationId() {
        return variationId;
    }
}
