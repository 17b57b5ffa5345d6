/*
 * Shows purchase history rows followed by one footer row in a RecyclerView. search stores a
 * keyword and starts a fetch, and the API response passes through notifyCallback, which turns a
 * failure into an empty list. filterItems then keeps the purchases whose date text contains the
 * keyword, wraps them, appends the footer, swaps the row list and notifies the view. Taps from
 * history cells come back through OrderHistoryActionListener and are forwarded to the screen's
 * OrderHistoryListener.
 */
package app.orderlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import app.product.PurchaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 購入履歴のアダプタ
 * A UI-friendly adapter class for a List
 */
public class OrderHistoryAdapter extends RecyclerView.Adapter implements OrderHistoryViewHolder.OrderHistoryActionListener {
    private final LayoutInflater inflater;
    private final OrderHistoryListener listener;
    /**
     * Read when a fetch completes, not when search is called; an empty keyword means no filtering.
     */
    private String searchKeyword;
    /**
     * Rows actually displayed: filtered OrderHistoryItems plus a trailing FooterItem. The list is
     * empty until the first successful load, so getItemCount starts at 0.
     */
    private List items;
    /**
     * Unfiltered purchase list from the last successful fetch.
     */
    private List allItems;

    public OrderHistoryAdapter(Context context, OrderHistoryListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = new ArrayList();
        this.allItems = new ArrayList();
        this.searchKeyword = "";
    }

    //===============================================================================================
    // 上位階層のコールバックを返します
    //===============================================================================================
    private static void notifyCallback(OrderLoadCallback callback, Boolean success, List items) {
        if (!success) {
            callback.onResult(false, new ArrayList<>());
            return;
        }
        callback.onResult(true, items);
    }

    /**
     * On failure the displayed rows are left untouched and the callback gets the list passed in,
     * which is empty when it comes from notifyCallback. On success the callback receives the
     * unfiltered purchases, not the displayed rows.
     */
    private void filterItems(OrderResultCallback callback, Boolean success, List items) {
        if (!success) {
            callback.onResult(false, items);
            return;
        }
        final List<ListItem> filteredItems = new ArrayList<>();
        for (PurchaseItem item : (List<PurchaseItem>)items) {
            // Example: keyword "-05" keeps a purchase whose date text contains "-05" and skips the
            // others; an empty keyword keeps every purchase.
            if (!searchKeyword.isEmpty() && !item.getPurchaseDateText().contains(searchKeyword))
                continue;
            filteredItems.add(new OrderHistoryItem(item));
        }

        // フッターのセルを最後尾に配置する
        filteredItems.add(new FooterItem());
        this.items = filteredItems;
        this.allItems = items;
        notifyDataSetChanged();
        callback.onResult(true, items);
    }

    private void fetchOrders(OrderLoadCallback callback) {
        ShopApi.getUserPurchaseHistory((success, items) -> OrderHistoryAdapter.notifyCallback(callback, success, items));
    }

    public void bindItem(BaseViewHolder viewHolder, int index) {
        final ListItem item = (ListItem) items.get(index);
        viewHolder.bind(item);
    }

    /**
     * Each search triggers a new network fetch. The keyword is stored first because filterItems
     * reads the field only once the response arrives.
     */
    public void search(String keyword, OrderResultCallback callback) {
        this.searchKeyword = keyword;
        loadOrders(callback);
    }

    private void loadOrders(OrderResultCallback callback) {
        fetchOrders((success, items) -> OrderHistoryAdapter.this.filterItems(callback, success, items));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItem.ViewType itemType = ListItem.ViewType.fromId(viewType);
        final View view = inflater.inflate(itemType.getLayoutRes(), parent, false);

        // Every non-footer type gets an OrderHistoryViewHolder, whose bind ignores items that are
        // not OrderHistoryItem.
        if (itemType == ListItem.ViewType.FOOTER) {
            return new FooterViewHolder(view);
        }
        return new OrderHistoryViewHolder(view, this);
    }

    @Override
    public void onLinkClicked(String linkUrl) {
        this.listener.onLinkClicked(linkUrl);
    }

    @Override
    public void onImageClicked(String productId) {
        // Image taps reach the screen as item clicks; the id is whatever the holder captured,
        // which is the purchase's formatted size code.
        this.listener.onItemClicked(productId);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int index) {
        ListItem item = (ListItem) this.items.get(index);
        return item.getViewTypeId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        this.bindItem((BaseViewHolder)holder, index);
    }

    public interface OrderHistoryListener {
        void onLinkClicked(String link);

        void onItemClicked(final String productId);
    }

    public interface OrderResultCallback {
        void onResult(Boolean success, List items);
    }

    interface OrderLoadCallback {
        void onResult(Boolean success, List items);
    }
}
