package app.product;

import java.util.Map;

/**
 * One favourite of the favourite list reply: a product id and the variation that was flagged.
 */
public class FavoriteItem {

    private final String productId;
    private final String variationId;

    private FavoriteItem(String productId, String variationId) {
        this.productId = productId;
        this.variationId = variationId;
    }

    /**
     * Builds an item from the values gathered under one favoriteItem element. The values are
     * copied, so the caller may clear the map afterwards. Returns null without a product id.
     */
    public static FavoriteItem parse(Map data) {
        final String productId = (String) data.get("productId");
        if (productId == null || productId.isEmpty()) {
            return null;
        }
        final String variationId = (String) data.get("variationId");
        return new FavoriteItem(productId, variationId);
    }

    public String getProductId() {
        return productId;
    }

    public String getVariationId() {
        return variationId;
    }
}
