/*
 * Wraps one PurchaseItem as a history row so the adapter can list it and OrderHistoryViewHolder
 * can read it back.
 */
package app.orderlist;

import app.product.PurchaseItem;

/**
 * 購入履歴を表すView Item
 */
public class OrderHistoryItem extends ListItem {
    private final PurchaseItem item;

    public OrderHistoryItem(PurchaseItem purchaseItem) {
        this.item = purchaseItem;
    }

    @Override
    ViewType getViewType() {
        return ViewType.ORDER_HISTORY_LIST_ITEM_CELL;
    }

    public PurchaseItem getItem() {
        return this.item;
    }
}
