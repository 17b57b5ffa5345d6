/*
 * Wraps a Product as a favorites list row whose view type selects the product-list cell layout.
 */
package com.dranolix.app.msrc.widget.favorite;

import app.product.Product;

public class FavoriteProductItem extends FavoriteListItem {

    private final Product product;

    public FavoriteProductItem(Product product) {
        this.product = product;
    }

    @Override
    ViewType getViewType() {
        return ViewType.PRODUCT_LIST_ITEM_CELL;
    }

    public Product getProduct() {
        return product;
    }
}
