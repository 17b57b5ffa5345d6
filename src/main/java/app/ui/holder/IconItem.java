/*
 * List item for the RECOMMEND_STAFF view type, holding the listener for product clicks and a raw
 * list of items that starts empty and is replaced by reference through setItems.
 */
package app.ui.holder;

import app.catalog.Product;

import java.util.ArrayList;
import java.util.List;

class IconItem extends MyPageItem {

    private final RecommendStaffListener listener;
    private List items;

    IconItem(RecommendStaffListener listener) {
        this.listener = listener;
        items = new ArrayList();
    }

    @Override
    ViewType getViewType() {
        return ViewType.RECOMMEND_STAFF;
    }

    public RecommendStaffListener getListener() {
        return listener;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    interface RecommendStaffListener {
        void onRecommendItemClicked(Product product);
    }
}
