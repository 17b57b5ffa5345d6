/*
 * Drives the search result list. It turns a product and its stock search state into an ordered
 * list of cell items, maps each item's view type to a holder, and rebuilds the list whenever that
 * state changes. State lives in query, areaGroups and location. onConditionSelected stores a new
 * query and starts a shop stock search, while setLocation and refresh rebuild directly. The
 * adapter also acts as listener for its holders, passing reserve clicks to the ShopSelectListener
 * and GPS button clicks to location settings or a location request.
 */
package app.searchresult;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ShopApi;
import app.device.LocationHelper;
import app.product.AreaStock;
import app.product.ColorVariant;
import app.product.Product2;
import app.product.ProductVariant;
import app.product.ShopStock;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索結果のアダプタークラス
 */
public class SearchResultAdapter extends RecyclerView.Adapter implements SearchConditionsViewHolder.ConditionChangeListener, ShopViewHolder.ShopReserveListener, GpsAttentionViewHolder.GpsSettingsListener {
    /** サイズ / カラー指定データ */
    private final List shops;
    /** 位置情報取得許可設定ステータス */
    private final Boolean locationEnabled;
    /** 商品情報 */
    private final Product2 searchResult;
    /** セル */
    private List cells;
    /** コンテキスト */
    private final Context context;
    /** レイアウトインフレーター */
    private final LayoutInflater inflater;
    /** 取り置き店舗選択リスナー */
    private final ShopSelectListener listener;
    /** 選択したサイズ・カラー */
    private String query;
    /** 地域ごとの在庫情報 */
    private List areaGroups;
    /** 位置情報 */
    private Location location;

    /**
     * コンストラクタ
     *
     * @param context        コンテキスト
     * @param searchResult   検索結果
     * @param locationEnabled 位置情報取得を許可するかどうか
     * @param listener       店舗選択リスナー
     */
    public SearchResultAdapter(Context context, Product2 searchResult, Boolean locationEnabled, ShopSelectListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.searchResult = searchResult;
        // A product without variations gets an empty list, so the loops over shops in this class
        // need no null check.
        this.shops = searchResult.getVariations() != null ? searchResult.getVariations() : new ArrayList();
        this.locationEnabled = locationEnabled;
        this.listener = listener;

        // An empty query means no size/color is chosen. A null areaGroups means no stock search
        // has returned yet, so the first build shows no stock rows.
        this.query = "";
        this.location = null;
        this.areaGroups = null;
        // Must run after the fields above are set, since buildCells reads all of them.
        this.cells = this.buildCells();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((CellViewHolder) holder, position);
    }

    /**
     * 選択された店舗が有効かどうかを判定する
     *
     * @return 利用可能な場合true
     */
    private Boolean isSelectedShopAvailable() {
        // queryの検証
        if (this.query.isEmpty()) {
            return Boolean.FALSE;
        }
        // 選択中のサイズ・カラーを探す
        for (Object obj: this.shops) {
            ColorVariant color = (ColorVariant) obj;
            List<ProductVariant> sizes = color.getSizes();
            if (sizes == null) {
                continue;
            }
            if (sizes.isEmpty()) {
                continue;
            }
            for (Object item: sizes) {
                ProductVariant size = (ProductVariant) item;
                String id = size.getVariationId();
                if (id == null) {
                    continue;
                }
                if (id.isEmpty()) {
                    continue;
                }
                if (!id.equals(query)) {
                    continue;
                }
                // The first size whose variation ID equals the query decides: true when it is
                // usual or on sale, false otherwise. No match at all falls through to false.
                if (size.isUsual() || size.isOnSale()) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * 店舗在庫情報からセルを作成する
     *
     * @return セルのリスト
     */
    private List buildCells() {
        // Row order is the header, one color row per variation, the spinner, then the stock
        // section, an optional GPS attention row, and always a final attention row. An anonymous
        // ArrayList subclass adds the rows in its initializer, reading the adapter's fields at
        // build time.
        return new ArrayList() {{
            // 商品情報
            add(new HeaderItem(searchResult));
            // カラーごとのセル
            for (Object obj: shops) {
                ColorVariant color = (ColorVariant) obj;
                add(new ColorItem(color));
            }
            // サイズ・カラー指定
            String brandId = searchResult.getBrandId();
            if (brandId == null) {
                brandId = "";
            }
            // Gets the same shops list and the current query, so the spinner preselects the chosen
            // size after each rebuild.
            add(new SearchConditionsItem(brandId, shops, query));
            // A null value means no search result yet, so no stock section is added. An empty
            // list, from either no stock or a failed search, shows only the not-found row.
            if (areaGroups != null) {
                if (areaGroups.size() <= 0) {
                    // 在庫が無い場合
                    add(new NotFoundItem());
                } else {
                    // The hold notice is shown only when location is enabled and the chosen size
                    // is usual or on sale.
                    if (locationEnabled && isSelectedShopAvailable()) {
                        // 取り置き注意
                        add(new HoldRequestAttentionItem());
                    }
                    // 在庫を表示
                    for (Object area: areaGroups) {
                        AreaStock areaGroup = (AreaStock) area;
                        List<ShopStock> stocks = areaGroup.getShopStocks();
                        // Areas without shops are skipped, so they get no heading either.
                        if (stocks.isEmpty()) {
                            continue;
                        }
                        // Area headings appear only while no location has been set.
                        if (location == null) {
                            add(new ShopAreaItem(areaGroup.getAreaName()));
                        }
                        // 店舗ごとの在庫
                        for (Object obj1: stocks) {
                            ShopStock stock = (ShopStock) obj1;
                            // Each shop row gets the full variation list so it can look up whether
                            // its stock's size accepts holds.
                            add(new ShopItem(shops, stock, locationEnabled));
                        }
                    }
                }
            }
            // Checked on every rebuild, so once permission is granted and GPS is on, the row
            // disappears at the next rebuild.
            if (needsLocationPermission()) {
                // GPS設定アテンション
                add(new GpsAttentionItem());
            }
            // アテンション
            add(new AttentionItem());
        }};
    }

    /**
     * セルを作り直す
     */
    private void rebuildCells() {
        // Replaces the whole list, and notifyDataSetChanged redraws every row, since the new list
        // may differ in length and order.
        this.cells = buildCells();
        notifyDataSetChanged();
    }

    /**
     * GPS設定が必要かどうかを判定する
     *
     * @return GPS設定が必要な場合true
     */
    private Boolean needsLocationPermission() {
        // True when the location permission is missing or GPS is off, either one being enough.
        if (LocationHelper.hasLocationPermission(this.context) == false || LocationHelper.isGpsEnabled(this.context) == false) {
            return true;
        }
        return false;
    }

    /**
     * 取り置き申込ボタンを押したときの処理を行う
     */
    public interface ShopSelectListener {
        /**
         * 選択したら呼ばれる
         *
         * @param stock 選択した店舗の在庫情報
         */
        void onShopSelected(ShopStock stock);
    }

    /**
     * 各セルをバインドする
     *
     * @param holder セルのホルダー
     * @param position 割り当て位置
     */
    public void bindCell(CellViewHolder holder, int position) {
        // Looks up the item by position in the current cells list; each holder ignores an item of
        // the wrong class.
        CellItem cell = (CellItem) this.cells.get(position);
        holder.bind(cell);
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // fromId throws for an unknown view type, so the default branch below is reached only by a
        // CellType that has no case here.
        CellItem.CellType type = CellItem.CellType.fromId(viewType);
        int layoutRes = type.getLayoutRes();
        View view = this.inflater.inflate(layoutRes, parent, false);
        switch (type) {
            case HEADER_CELL:
                return new HeaderViewHolder(view);
            case ITEM_COLOR_CELL:
                return new ColorViewHolder(view);
            case SEARCH_CONDITIONS_CELL:
                // Holders that report user actions get this adapter as their listener.
                return new SearchConditionsViewHolder(view, this);
            case HOLD_REQUEST_ATTENTION_CELL:
                return new HoldRequestAttentionViewHolder(view);
            case SEARCH_RESULT_SHOP_AREA_CELL:
                return new ShopAreaViewHolder(view);
            case SEARCH_RESULT_SHOP_CELL:
                return new ShopViewHolder(view, this);
            case SEARCH_RESULT_NOT_FOUND_CELL:
                return new NotFoundViewHolder(view);
            case GPS_ATTENTION_CELL:
                return new GpsAttentionViewHolder(view, this);
            case ATTENTION_CELL:
                return new AttentionViewHolder(view);
            default:
                throw new RuntimeException("ListTypeにViewTypeが設定されていません");
        }
    }

    /**
     * 位置情報を設定する
     *
     * @param location 位置情報
     */
    public void setLocation(Location location) {
        // Only rebuilds the rows. Stocks already fetched are not requested again with the new
        // coordinates, but area headings disappear because location is now set.
        this.location = location;
        this.rebuildCells();
    }

    @Override
    public int getItemCount() {
        return this.cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the CellType id, which onCreateViewHolder turns back into a type with
        // fromId.
        return ((CellItem) this.cells.get(position)).getViewType();
    }

    @Override
    public void onReserve(ShopStock shop) {
        this.listener.onShopSelected(shop);
    }

    /**
     * 画面を再描画する
     */
    public void refresh() {
        this.rebuildCells();
    }

    @Override
    public void onSettingsRequested() {
        // With GPS off, the user is shown the dialog to enable location. Otherwise, a location
        // request is made through LocationHelper.
        if (LocationHelper.isGpsEnabled(this.context) == false) {
            LocationHelper.showEnableLocationDialog(this.context);
        } else {
            LocationHelper.requestLocation(this.context);
        }
    }

    @Override
    public void onConditionSelected(String query) {
        // Stored before the request so the callbacks below can tell whether they are still for the
        // latest choice.
        this.query = query;
        // クエリを更新
        for (Object cell: this.cells) {
            if (!(cell instanceof SearchConditionsItem)) {
                continue;
            }
            ((SearchConditionsItem) cell).setQuery(query);
        }
        // 在庫問合せ
        Double latitude = null;
        Double longitude = null;
        // Coordinates are sent only when a location is known; otherwise both stay null.
        if (this.location != null) {
            latitude = this.location.getLatitude();
            longitude = this.location.getLongitude();
        }
        ShopApi.searchShopStock(query, latitude, longitude, new ShopApi.ShopStockCallback() {
            @Override
            public void onSuccess(List areas) {
                // A reply for an older query is dropped. For example, after choosing A then B, a
                // late reply for A no longer matches query B and is ignored.
                if (!query.equals(SearchResultAdapter.this.query)) {
                    return;
                }
                areaGroups = areas;
                rebuildCells();
            }

            @Override
            public void onFailure(String errorMessage) {
                if (!query.equals(SearchResultAdapter.this.query)) {
                    return;
                }
                // A failure is shown as an empty result, which yields the not-found row.
                areaGroups = new ArrayList();
                rebuildCells();
            }
        });
    }
}
