/*
 * Carries the product id of a detail screen to open. It can run without login.
 */
package app.event;

/**
 * Opens the detail screen of a product.
 */
public class ProductDetailEvent implements AuthTarget {
    private final String productId;

    public ProductDetailEvent(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * False, so it is handled without waiting for BrandRegistry to be ready.
     */
    @Override
    public boolean isReadyRequired() {
        return false;
    }
}
