/*
 * Supplies the popup's product grid from a snap's product list. loadItems clears the list,
 * collects each ProductItem's product ID and asks ShopApi for pricing; buildItems then fills the
 * list in a fixed order and redraws. The product-cell and add-cart holders call back into this
 * adapter: a size change updates the add-cart label, and the cart button sends the selected sizes
 * to CartApi. Product taps, favorite toggles, cart updates and login prompts go up through
 * ActionListener.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.CartApi;
import app.api.ShopApi;
import app.config.BrandRegistry;
import app.product.CartEntry;
import app.product.ProductPricing;
import app.product.SkuItem;
import app.snap.ProductItem;
import app.snap.Snap;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.RunwayChannelApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * スナップ詳細で表示している商品一覧のアダプタ
 */
public class ItemListAdapter extends RecyclerView.Adapter implements ProductViewHolder.ItemListener, AddCartViewHolder.AddCartListener {
    private final ActionListener listener;
    private final LayoutInflater inflater;
    private final Snap snap;
    /**
     * A raw list of ListItem objects. loadItems replaces it, buildItems fills it, and the binding
     * and selection methods read it.
     */
    private List items;

    ItemListAdapter(Context context, Snap item, ActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.snap = item;
        this.listener = listener;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * タイプ番号を取得
     *
     * @param position リスト上の位置
     * @return ViewTypeId
     */
    @Override
    public int getItemViewType(int position) {
        // The cast needs every element of items to be a ListItem.
        ListItem item = (ListItem) items.get(position);
        return item.getViewTypeId();
    }

    /**
     * 表示タイプに従ったUIの生成
     *
     * @param parent   親ビュー
     * @param viewType タイプ番号
     * @return 表示用のビューホルダ
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // fromTypeId already throws for an unknown ID, so the exception after the switch is
        // reached only by a ViewType with no case here.
        ListItem.ViewType type = ListItem.ViewType.fromTypeId(viewType);
        View view = inflater.inflate(type.getLayoutResId(), parent, false);

        switch (type) {
            case SKU_INFO_CELL:
                return new SkuInfoViewHolder(view);
            case COMMENT_CELL:
                return new CommentViewHolder(view);
            case PRODUCT_CELL:
                // The product and add-cart holders get this adapter as their listener, so
                // selections and cart taps come back to it.
                return new ProductViewHolder(view, this);
            case ADD_CART_CELL:
                return new AddCartViewHolder(view, this);
            case ITEM_NOTHING_CELL:
                return new NothingViewHolder(view);
        }

        throw new RuntimeException("ListTypeにViewTypeが設定されていません");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * セルに商品情報を設定
     *
     * @param holder - ビューホルダ
     * @param position - 位置
     */
    public void bindItem(ItemViewHolder holder, int position) {
        ListItem item = (ListItem) items.get(position);
        holder.bind(item);
    }

    /**
     * 表示する商品情報すべてを更新する
     *
     * @param callback - 更新が完了した時に呼び出されるリスナ
     */
    public void loadItems(ItemsCallback callback) {
        // Each element must be a ProductItem, or the cast in the loop below throws.
        List items = this.snap.getCoordinateItems(); // スナップの持つ商品リスト
        // 取得した商品情報から生成したListItemを格納する
        List<ListItem> list = this.items = new ArrayList();

        this.notifyDataSetChanged();

        List skuList = new ArrayList<>();
        for (Object skuItemObject : items) {
            ProductItem skuItem = (ProductItem) skuItemObject;
            skuList.add(skuItem.getProductId());
        }
        ShopApi.getCoordinateProductList(skuList, (isLoaded, pricings) -> buildItems(items, list, callback, isLoaded, pricings));
    }

    /**
     * 商品の情報を追加する処理
     *
     * @param items     商品の一覧 - スナップに紐づくProductItemの集合
     * @param list      生成したListItemを格納するList
     * @param callback  商品一覧が更新された後に呼び出されるリスナ
     * @param isLoaded  商品情報読み込みが完了したか
     * @param pricings  商品コードごとの商品情報
     */
    private void buildItems(List items, List list, ItemsCallback callback, Boolean isLoaded, Map pricings) {
        // The list is filled in this order: one SKU info row per priced product, one comment row,
        // one product cell per priced product, then either the add-cart row or the nothing row.
        // Example: products A, B and C with pricing only for A and C give SkuInfo A, SkuInfo C,
        // Comment, Product A, Product C, AddCart.
        boolean shouldAddCart = false;
        // When loading fails or no pricing map comes back, the list holds only the nothing row,
        // with no comment row.
        if (isLoaded && pricings != null) {
            for (ProductItem item : (List<ProductItem>) items) {
                String id = item.getProductId();
                // A product whose ID is missing from the map, or mapped to null, gets neither a
                // SKU row nor a product cell.
                if (false == pricings.containsKey(id))
                    continue;

                ProductPricing pricing = (ProductPricing) pricings.get(id);
                if (pricing == null)
                    continue;

                list.add(new SkuInfoItem(item, pricing));
            }

            list.add(new CommentItem(this.snap));
            for (ProductItem item : (List<ProductItem>) items) {
                String id = item.getProductId();
                if (false == pricings.containsKey(id))
                    continue;

                ProductPricing pricing = (ProductPricing) pricings.get(id);
                if (pricing == null)
                    continue;

                list.add(new ProductCellItem(item, pricing));
                // The add-cart row appears only if at least one product cell was added. With a map
                // that prices none of the products, the list is the comment row followed by the
                // nothing row.
                shouldAddCart = true;
            }
        }

        if (shouldAddCart) {
            list.add(new AddCartItem());
        } else {
            list.add(new NothingItem());
        }

        this.items = list;
        this.notifyDataSetChanged();
        callback.onLoaded(Boolean.TRUE, list);
    }

    /**
     * 商品列表示から一つの商品情報が更新された時の処理
     *
     * @param changed - 更新された商品の情報
     */
    @Override
    public void onSelectionChanged(ProductCellItem changed) {
        // The add-cart row counts as checked when any product cell has a size selected whose stock
        // is above zero, and the scan stops at the first such cell. Example: cells with sizes "",
        // "M" (stock 0) and "L" (stock 3) make it checked at the third cell.
        boolean checked = false;

        for (Object item : items) {
            if (false == item instanceof ProductCellItem)
                continue;

            ProductCellItem cell = (ProductCellItem) item;
            String size = cell.getSelectedSize();
            if (size.isEmpty())
                continue;

            Integer stock = cell.getSizeStock(size);
            if (stock > 0) { // 在庫あり
                checked = true;
                break;
            }
        }

        // Only the first AddCartItem is updated, and only its row is redrawn.
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = (ListItem) items.get(i);
            if (false == item instanceof AddCartItem)
                continue;

            AddCartItem addCartItem = (AddCartItem) item;
            addCartItem.setChecked(checked);
            this.notifyItemChanged(i);
            break;
        }
    }

    /**
     * リスト上の商品タップ
     *
     * @param productId 商品コード
     */
    @Override
    public void onProductClicked(String productId) {
        listener.onItemAdded(productId);
    }

    /**
     * リスト上の商品のイベントを上位要素へ通達
     *
     * @param productId 商品コード
     */
    @Override
    public void onFavoriteToggled(String productId) {
        this.listener.onItemRemoved(productId);
    }

    /**
     * 選択されたSKUをカートへ追加する
     */
    @Override
    public void addToCart() {
        BrandRegistry registry = BrandRegistry.getInstance();
        // If the registry is not ready, the caller is asked to handle login and nothing is sent.
        if (!registry.getReady()) {
            listener.onLoginRequired();
            return;
        }

        MainActivity activity = BrandRegistry.getInstance().getActivity();
        if (null == activity)
            return;

        // Two lists are filled in step: cartItems for the request, and CartEntry records for the
        // events logged after success.
        List cartItems = new ArrayList();
        List list = new ArrayList();
        for (Object item : items) {
            if (false == item instanceof ProductCellItem)
                continue;

            ProductCellItem productItem = (ProductCellItem) item;
            SkuItem skuItem = productItem.getSelectedSizeItem();
            if (skuItem == null)
                continue;

            String slpId = skuItem.getSlpId();
            int stockCount = skuItem.getStockCount();
            // A cell is sent only when its selected SKU has a non-empty slpId and a nonzero stock
            // count, and each one goes with quantity 1. Example: one cell with no size, one with
            // stock 0 and one with stock 2 give a single cart item.
            if (slpId != null && false == slpId.isEmpty() && stockCount != 0) {
                cartItems.add(new CartApi.CartItem(slpId, 1));
                list.add(new CartEntry(productItem.getItemCode(), productItem.getSelectedSize(), 1));
            }
        }

        if (cartItems.size() == 0) {
            activity.showAlert("RUNWAY ch.", "カート投入可能な商品が選択されていません。");
            return;
        }

        // The spinner is hidden in both the success and the error callback.
        activity.showSpinner();
        CartApi.addMultiple(cartItems, new CartApi.CartCallback() {
            @Override
            public void onSuccess() {
                activity.hideSpinner();
                Application application = activity.getApplication();
                // Events are logged only when the application object is a RunwayChannelApp, as one
                // add-to-cart event per entry with its item code, selected size and quantity.
                if (application instanceof RunwayChannelApp) {
                    RunwayChannelApp runwayChannelApp = (RunwayChannelApp) application;
                    for (Object cartEntryObject : list) {
                        CartEntry cartEntry = (CartEntry) cartEntryObject;
                        String contentType = cartEntry.getItemCode();
                        String contentId = cartEntry.getSelectedSize();
                        int quantity = cartEntry.getQuantity();
                        runwayChannelApp.logAppsFlyerEvent("af_add_to_cart", new HashMap<String, Object>() {
                            {
                                this.put("af_content_type", contentType);
                                this.put("af_content_id", contentId);
                                this.put("af_quantity", quantity);
                            }
                        });
                    }
                }

                // Called after the logging step, whether or not any events were logged.
                listener.onCartUpdated();
            }

            @Override
            public void onError(String status) {
                activity.hideSpinner();
                activity.showAlert("RUNWAY ch.", "商品をカートに追加できませんでした。");
            }
        });

    }

    /**
     * Receives the finished list at the end of buildItems.
     */
    interface ItemsCallback {
        void onLoaded(Boolean isLoaded, List items);
    }

    public interface ActionListener {
        void onItemAdded(String itemCode);

        void onItemRemoved(String itemCode);

        void onCartUpdated();

        void onLoginRequired();
    }
}
