/*
 * Accumulates one product list in pages of 96, keeping the loaded items plus the brand and
 * category ID lists from the latest response. fetchPage merges per-call arguments over the stored
 * params, adds from and size, and hands the reply to handleResponse. handleResponse appends items,
 * updates the total and the end state, advances offset, and then waits on FlagStore for the
 * variations before calling the callback. reset clears this state and replaces params, so the next
 * fetch starts again at offset 0. fetchPage does not check endReached itself.
 */
package app.fragment2;

import app.api.ShopApi;
import app.device.FlagStore;
import app.home.list.ContentItem;
import app.product.Product;
import app.product.ProductListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * リスト画面ごとの結果を管理するクラス<br>
 * 商品リスト取得、フラグ更新、ビュー情報の保持の役割を担う
 */
class PagedResults {
    /** １画面あたりの件数 */
    private final int pageSize = 96;

    /** すべて読み込み終わったか */
    private boolean endReached;

    /**
     * 前回読み込み時の件数<br>
     * 初期状態では０、次回読み込みを行う時のオフセット値として使用される。
     */
    private int offset;

    /**
     * 全件数<br>
     * 初期状態では０、１回目のページ読み込み後に更新される
     */
    private int total;

    /** 読み込み済み商品 */
    private List items;

    /** 絞り込みフィルタ */
    private List filters;

    /** 他フィルタ */
    private List extras;

    /** 現在構成中の固定クエリパラメータ */
    private Map params;

    /** 基本パラメータ */
    private Map baseParams;

    /** ページ位置 */
    private int pageIndex;

    /** ページのタイトル */
    private String title;

    /**
     * Without a title, the name is built from the one-based index, so pageIndex 0 gives セット1.
     * params starts as a copy of baseParams, so edits made through getParams do not reach
     * baseParams.
     */
    PagedResults(int pageIndex, Map baseParams, String title) {
        this.pageIndex = pageIndex;
        this.baseParams = baseParams;

        if(title == null || title.isEmpty()) {
            this.title = String.format(Locale.US, "セット%d", pageIndex + 1);
        } else {
            this.title = title;
        }

        // 初期化
        offset = 0;
        endReached = false;
        total = 0;
        items = new ArrayList();
        filters = new ArrayList();
        extras = new ArrayList();
        // パラメータを内部依存回避の為にコピーする
        params = new HashMap(this.baseParams);
    }

    private static void reportSuccess(PagedResults.Callback callback, Boolean success, Map response) {
        callback.onResult(true);
    }

    /**
     * 商品一覧要求待ち合わせ
     *
     * @param callback コールバック
     * @param success 成功したか
     * @param response 取得結果
     */
    private void handleResponse(final PagedResults.Callback callback, final Boolean success, final ProductListResult response) {
        // A failed request changes no state, so offset stays where it was and the next fetch asks
        // for the same page again.
        if(success == false || response == null) {
            // エラー処理
            callback.onResult(false);
            return;
        }

        // 成功
        // バリエーション
        List variations = new ArrayList();
        // 商品
        List products = response.getProducts();

        for(Object obj : products) {
            Product product = (Product) obj;

            // Null entries are skipped, so items can grow by fewer entries than the page returned.
            if(product == null) {
                continue;
            }

            // 内部アイテム格納
            items.add(new ContentItem(product));

            // バリエーションの追加
            List productVariations = product.getVariations();
            if(productVariations != null && !productVariations.isEmpty()) {
                variations.addAll(productVariations);
            }
        }

        // 合計件数を更新
        total = response.getTotal();
        // フィルタ情報を更新
        filters = response.getBrandIds();
        // 包含情報を更新
        extras = response.getCategoryIds();

        // 次ページが存在するかフラグを更新
        if(products.size() < this.pageSize || items.size() == total) {
            endReached = true;
        }

        // 前回ロード時の件数を更新
        offset += this.pageSize;

        // フラグ取得
        FlagStore.getInstance().fetch(variations, (Boolean aBoolean, Map map) -> reportSuccess(callback, aBoolean, map));
    }

    /**
     * 商品一覧の要求を発行する<br>
     *
     * @param arg 一時的に付加するパラメータ
     * @param callback コールバック
     */
    public void fetchPage(Map arg, Callback callback) {
        // Per-call entries override stored params with the same key. from and size are written
        // last, so they also override any such keys passed in arg.
        Map dic = new LinkedHashMap(params);
        for(Object obj : arg.entrySet()) {
            Map.Entry entry = (Map.Entry)obj;
            dic.put(entry.getKey(), entry.getValue());
        }
        dic.put("from", offset);
        dic.put("size", pageSize);

        // 商品リスト取得要求発行
        ShopApi.getProductList(dic, (Boolean aBoolean, ProductListResult productListResult) -> handleResponse(callback, aBoolean, productListResult));
    }

    /**
     * コンテンツを初期化する<br>
     * @param params リクエストパラメータ
     */
    public void reset(Map params) {
        offset = 0;
        endReached = false;
        total = 0;
        items = new ArrayList();
        filters = new ArrayList();
        extras = new ArrayList();
        // Unlike the constructor, this keeps title, pageIndex and baseParams; only the paging
        // state and params change.
        this.params = new LinkedHashMap(params);
    }

    /**
     * フィルタを取得する
     * @return フィルタ
     */
    public List getFilters() {
        return filters;
    }

    /**
     * 他フィルタを取得する
     * @return 他フィルタ
     */
    public List getExtras() {
        return extras;
    }

    /**
     * 読み込み済みアイテムを取得する
     * @return 読み込み済みアイテム
     */
    public List getItems() {
        return items;
    }

    /**
     * 構成中のリクエストパラメータを取得する
     * @return リクエストパラメータ
     */
    public Map getParams() {
        return params;
    }

    /**
     * ページ名を取得する
     * @return ページ名
     */
    public String getTitle() {
        return title;
    }

    /**
     * 全アイテム数を取得する
     * @return 全アイテム数
     */
    public int getTotal() {
        return total;
    }

    /**
     * これまで読み込んだ商品が全てかを取得する
     * @return　最終ページか？
     */
    public boolean isEndReached() {
        return endReached;
    }

    public interface Callback {
        void onResult(final Boolean success);
    }
}
