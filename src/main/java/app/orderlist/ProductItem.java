/*
 * Wraps one Product as a product list row, which ProductViewHolder reads back when the cell is
 * bound.
 */
package app.orderlist;

import app.product.Product;

/**
 * 商品を表すView Item
 */
public class ProductItem extends ListItem {
    private final Product item;

    public ProductItem(Product product) {
        this.item = product;
    }

    @Override
    ViewType getViewType() {
        return ViewType.PRODUCT_LIST_ITEM_CELL;
    }

    public Product getItem() {
        return this.item;
    }
}
