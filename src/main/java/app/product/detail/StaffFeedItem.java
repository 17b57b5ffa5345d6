/*
 * Feed entry carrying a list of products and a selection listener for the staff row type.
 * StaffViewHolder pages through the list three at a time and hides the row when the list is empty.
 */
package app.product.detail;

import app.catalog.Product;

import java.util.List;

public class StaffFeedItem extends ProductDetailViewItem {
    private final StaffClickListener listener;
    private final List<Product> items;

    public interface StaffClickListener {
        void onSelect(Product product);
    }

    StaffFeedItem(StaffClickListener listener, List<Product> items) {
        this.listener = listener;
        this.items = items;
    }

    public StaffClickListener getListener() {
        return listener;
    }

    public List<Product> getItems() {
        return items;
    }

    @Override
    ProductDetailViewType getDetailViewType() {
        return ProductDetailViewType.RECOMMEND_STAFF;
    }
}
