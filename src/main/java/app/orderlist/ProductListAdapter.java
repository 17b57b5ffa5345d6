/*
 * Shows products followed by one footer row in a RecyclerView. The row list is built at
 * construction and rebuilt by loadProducts, which applies a given non-empty list directly or else
 * fetches viewing histories. A fetch result passes through notifyCallback, which turns a failure
 * into an empty list; onOrdersFetched and applyItems then swap the rows and notify the view. Cell
 * taps and favorite changes arrive through ProductActionListener and go to the screen's
 * ProductListListener.
 */
package app.orderlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import app.product.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品リストアダプター
 *
 * 商品一覧を表示する際に使用する、RecyclerViewのアダプタークラスです。
 */
public class ProductListAdapter extends RecyclerView.Adapter implements ProductViewHolder.ProductActionListener {
    private final LayoutInflater inflater;
    private final ProductListListener listener;
    /**
     * Always ends with a FooterItem, so even an empty product list gives one row.
     */
    private List items;

    //
    //  コンストラクター
    //
    public ProductListAdapter(Context context, List items, ProductListListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // The passed list is wrapped right away, so the view has rows before any load.
        this.items = buildItems(items);
    }

    //===============================================================================================
    // APIのProductクラスを、RecyclerViewで扱える形に変換し、フッターの分を追加します
    //===============================================================================================
    private List buildItems(List products) {
        List<ListItem> listItems = new ArrayList<>();
        for (Product item : (List<Product>)products) {
            listItems.add(new ProductItem(item));
        }
        // フッターのセルを最後尾に配置する
        listItems.add(new FooterItem());
        return listItems;
    }

    //===============================================================================================
    // 上位階層のコールバックを返します・商品データが取得できなかった場合は空リストを返しています
    //===============================================================================================
    private static void notifyCallback(ProductLoadCallback callback, Boolean success, List items) {
        if (!success) {
            callback.onResult(false, new ArrayList<>());
            return;
        }
        callback.onResult(true, items);
    }
    //===============================================================================================

    private void onOrdersFetched(ProductResultCallback callback, Boolean success, List items) {
        if (!success) {
            callback.onResult(false, items);
            return;
        }
        applyItems(items, callback);
    }

    /**
     * The callback receives the raw products, not the built rows with their footer.
     */
    private void applyItems(List products, ProductResultCallback callback) {
        this.items = buildItems(products);
        notifyDataSetChanged();
        callback.onResult(true, products);
    }

    /**
     * 商品の取得結果を受け取るコールバック
     */
    public interface ProductLoadCallback {
        void onResult(Boolean success, List products);
    }

    //===============================================================================================
    // 商品データを取得し、結果をnotifyCallback経由で返します
    //===============================================================================================
    public void fetchProducts(ProductLoadCallback callback) {
        // The lambda only adapts the API result through notifyCallback, so the caller never sees a
        // failed result paired with a non-empty list.
        ShopApi.getProductViewingHistories((success, items) -> notifyCallback(callback, success, items));
    }

    //===============================================================================================
    // BaseViewholderを引数にとり、取得したデータからセルの設定を行います
    //===============================================================================================
    public void bindItem(BaseViewHolder viewHolder, int index) {
        ListItem item = (ListItem) this.items.get(index);
        viewHolder.bind(item);
    }
    //===============================================================================================


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItem.ViewType itemType = ListItem.ViewType.fromId(viewType);
        final View view = inflater.inflate(itemType.getLayoutRes(), parent, false);

        // Every non-footer type gets a ProductViewHolder, whose bind ignores rows that are not
        // ProductItem.
        if (itemType == ListItem.ViewType.FOOTER) {
            return new FooterViewHolder(view);
        }

        return new ProductViewHolder(view, this);
    }

    /**
     * 商品リストの反映結果を受け取るコールバック
     */
    public interface ProductResultCallback {
        void onResult(Boolean success, List products);
    }

    /**
     * items must not be null, because isEmpty is called on it. A non-empty list is shown without
     * any network call; an empty one triggers fetchProducts.
     */
    public void loadProducts(List items, ProductResultCallback callback) {
        // リストが空の場合のみ商品データを取得し直す
        if (!items.isEmpty()) {
            applyItems(items, callback);
            return;
        }

        fetchProducts((success, dbItems) -> onOrdersFetched(callback, success, dbItems));
    }

    @Override
    public void onItemClicked(String productCode) {
        // Forwarded unchanged to the screen listener, as is the favorite change below.
        this.listener.onItemClicked(productCode);
    }

    @Override
    public void onFavoriteChanged(String productCode) {
        this.listener.onFavoriteChanged(productCode);
    }

    @Override
    public int getItemCount() {
        // Counts the footer too, so the result is the product count plus one.
        return this.items.size();
    }

    @Override
    public int getItemViewType(int index) {
        ListItem item = (ListItem) this.items.get(index);
        return item.getViewTypeId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindItem((BaseViewHolder)holder, index);
    }

    public interface ProductListListener {
        void onItemClicked(final String itemId);

        void onFavoriteChanged(final String itemId);
    }
}
