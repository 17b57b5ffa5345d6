/*
 * Adapts a flat list of rows to a RecyclerView. buildRows puts an optional web view row, an
 * optional tab bar and a count header before the caller's items and ends the list with a footer.
 * ListItemType codes choose each row's layout and holder. Every holder calls back into this
 * adapter, which forwards taps, favorite changes, tab selection, links and errors to a single
 * AdapterListener. updateRows rebuilds the rows and sends change, insert and remove notifications
 * by position instead of a full refresh.
 */
package app.home.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.product.PageLink;

import app.event.AuthTarget;
import app.event.ClickLoginEvent;
import app.event.UrlEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品一覧を表示するためのアダプター
 */
public class ProductListAdapter extends RecyclerView.Adapter implements ContentViewHolder.ContentListener, CouponWebViewHolder.WebViewListener, CouponWebViewHolder.JsCallback, TabBarViewHolder.TabSelectListener {
    /**
     * Last tab index reported by the tab bar; buildRows copies it into each new TabBarItem, so a
     * rebuild keeps the selected tab.
     */
    private int selectedIndex;
    private final AdapterListener listener;
    private final LayoutInflater inflater;
    /**
     * Rows in display order; getItemViewType and bindRow cast every entry to ListItem, so caller
     * items must be ListItem instances.
     */
    private List rows;
    private final String title;
    /**
     * Tab bar source, fixed at construction; buildRows reads this field instead of taking it as an
     * argument.
     */
    private final List products;

    public ProductListAdapter(Context context, AdapterListener listener, List itemList, int taggedQuantity, String htmlTitle, List productsList) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        title = htmlTitle;
        products = productsList;
        selectedIndex = 0;
        // Must run after title, products and selectedIndex are assigned, because buildRows reads
        // those fields.
        this.rows = buildRows(itemList, taggedQuantity);
    }

    @Override
    public void onCouponRedirect(String action, String source) {
        // requestAction carries either an action or an error message, with null for the other
        // argument.
        listener.requestAction(new ClickLoginEvent(action, source), null);
    }

    @Override
    public void onUrlClick(String url) {
        listener.onUrlClick(url);
    }

    @Override
    public void onLoginRedirect(String relativeLink) {
        listener.requestAction(new UrlEvent(relativeLink), null);
    }

    @Override
    public void showError(String error) {
        listener.requestAction(null, error);
    }

    /**
     * 商品のタップイベント処理
     */
    @Override
    public void onNameClick(String relativeLink) {
        listener.onNameClick(relativeLink);
    }

    /**
     * お気に入りの変更を通知する
     */
    @Override
    public void onFavoriteChanged(String productCode) {
        listener.onFavoriteChanged(productCode);
    }

    @Override
    public void onSelectionChanged(PageLink link) {
        listener.onSelectionChanged(link);
    }

    /**
     * TabBarの選択情報
     *
     * @param index 選択されたタブのインデックス
     */
    @Override
    public void onIndexChanged(int index) {
        selectedIndex = index;
        listener.onIndexChanged(index);
    }

    /**
     * リストに表示する項目数
     *
     * @return 項目数
     */
    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ItemViewHolder) holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int typeCode) {
        // fromCode throws for an unknown code; holders that report events get this adapter as
        // their listener.
        ListItem.ListItemType type = ListItem.ListItemType.fromCode(typeCode);
        int layoutId = type.getLayoutRes();
        //インフレートするViewを作る
        View view = inflater.inflate(layoutId, parent, false);
        //レイアウトに応じたViewHolderを返す
        switch (type) {
            case WEBVIEW:
                // The adapter serves as both the web view listener and the JavaScript callback for
                // this holder.
                return new CouponWebViewHolder(view, this, this);
            case TABBAR:
                return new TabBarViewHolder(view, this);
            case HEADER:
                return new HeaderViewHolder(view);
            case CONTENT:
                return new ContentViewHolder(view, this);
            case FOOTER:
                return new FooterViewHolder(view);
            default:
                throw new RuntimeException("ListTypeにViewTypeが設定されていません");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The cast fails if a caller-supplied item is not a ListItem.
        return ((ListItem) rows.get(position)).getViewTypeCode();
    }

    /**
     * 表示する行の一覧を作成する
     * {@link WebViewItem}などの商品一覧以外の表示も含める
     *
     * @param productList 商品情報一覧
     */
    private List buildRows(List productList, int taggedQuantity) {
        // Example: with a title, three tab entries, taggedQuantity 0 and two items, the rows are
        // web view, tab bar, item, item, footer; without a title, the header takes the web view's
        // place.
        List itemList = new ArrayList<>();

        if (title != null && !title.isEmpty()) {
            itemList.add(new WebViewItem(title));
        }

        // A tab bar appears only when there are at least two entries.
        if (products != null && products.size() > 1) {
            TabBarItem barItem = new TabBarItem(products);
            barItem.setSelectedIndex(selectedIndex);
            itemList.add(barItem);
        }

        //件数が指定されている場合、またはタイトルがない場合は件数ヘッダーを表示する
        if (taggedQuantity > 0 || title == null || title.isEmpty()) {
            itemList.add(new HeaderItem(taggedQuantity));
        }
        // productList must not be null, because isEmpty is called on it without a check.
        if (!productList.isEmpty()) {
            itemList.addAll(productList);
        }
        // The footer is always last, and since either the web view or the header is always added,
        // every row list has at least two entries.
        itemList.add(new FooterItem());
        return itemList;
    }

    public void bindRow(ItemViewHolder holder, int position) {
        // Binds by position; the header and content holders ignore an item of the wrong class.
        ListItem dto = (ListItem) rows.get(position);
        holder.bind(dto);
    }

    public void updateRows(List items, int taggedQuantity) {
        // The copy of the old rows is used only for its size, which splits positions into changed,
        // inserted and removed.
        List previousItems = new ArrayList<>(rows);
        List switchedItems = buildRows(items, taggedQuantity);
        int newItemCount = switchedItems.size();
        // Replaced before notifying, so RecyclerView rebinds positions against the new list.
        rows = switchedItems;

        //差分更新のためにデータセットの変更を通知する
        for (int i = 0; i < Math.min(newItemCount, previousItems.size()); i++) {
            // Each position that was there before is notified as changed. WebViewItem rows are
            // skipped so their holder is not rebound by this update.
            ListItem viewTypeItem = (ListItem) rows.get(i);
            //WebViewItemは変更を通知しない
            if (!(viewTypeItem instanceof WebViewItem)) {
                notifyItemChanged(i);
            }
        }
        //行数が増えた分を追加として通知する
        if (previousItems.size() < newItemCount) {
            // Example: going from 5 old rows to 8 new ones reports positions 0 to 4 as changed
            // (except web view rows) and 3 rows inserted at position 5.
            notifyItemRangeInserted(previousItems.size(), newItemCount - previousItems.size());
        }
        // A new list of equal or larger size needs no removal notice.
        if (previousItems.size() <= switchedItems.size()) {
            return;
        }
        //行数が減った分を削除として通知する
        notifyItemRangeRemoved(newItemCount, previousItems.size() - newItemCount);
    }

    /**
     * Receives every event this adapter forwards from its holders.
     */
    public interface AdapterListener {
        void onSelectionChanged(PageLink link);


        /**
         * アクションまたはエラーを通知する.
         *
         * @param action        アクションイベント
         * @param errorMessage  エラー
         */
        void requestAction(AuthTarget action, String errorMessage);

        void onUrlClick(String url);

        /**
         * 商品をタップした時のリスナー
         */
        void onNameClick(String relativeLink);

        /**
         * お気に入り変更時のリスナー.
         * CheckBoxがタップされた時に実行する
         */
        void onFavoriteChanged(String relativeLink);

        /**
         * TabBarで選択されたTabインデックスを通知する
         *
         * @param index 選択されたタブのインデックス
         */
        void onIndexChanged(int index);
    }
}
