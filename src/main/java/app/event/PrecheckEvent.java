package app.event;

import app.product.Product2;
import app.product.ShopStock;

/**
 * Opens the store hold request for a product and the chosen store after login.
 */
public class PrecheckEvent implements AuthTarget {
    private final Product2 product;
    private final ShopStock shopStock;

    public PrecheckEvent(Product2 product, ShopStock shopStock) {
        this.product = product;
        this.shopStock = shopStock;
    }

    public Product2 getProduct() {
        return product;
    }

    public ShopStock getShopStock() {
        return shopStock;
    }

    @Override
    public boolean isReadyRequired() {
        return true;
    }
}
