/*
 * Row item holding a product list for the product grid row, stored as passed in.
 */
package lorlaza.ui;

import app.product.Product;

import java.util.List;

class ProductItem extends LorlaZaItem {
    private final List<Product> products;

    ProductItem(List<Product> products) {
        this.products = products;
    }

    @Override
    ItemViewType getViewType() {
        return ItemViewType.PRODUCT;
    }

    List<Product> getProducts() {
        return products;
    }
}
