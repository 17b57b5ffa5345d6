/*
 * Holds a product list and its click listener for a product grid row; ProductViewHolder shows it,
 * and TopAdapter uses it for each fixed product section and for every section built from search
 * results.
 */
package app.coordinate;

import app.product.Product;

import java.util.List;

/***
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class ProductItem extends TopItem {

    private final ProductListener listener;
    private final List products;

    ProductItem(List products, ProductListener listener) {
        this.products = products;
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.PRODUCT;
    }

    public ProductListener getListener() {
        return listener;
    }

    public List getProducts() {
        return products;
    }

    public interface ProductListener {
        /***
         * 商品がクリックされました。
         *
         * @param product 商品情報
         */
        void onProductClick(Product product);
    }
}
