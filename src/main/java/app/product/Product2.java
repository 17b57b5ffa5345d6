/*
 * Holds one product read from a JSON object and answers stock and display questions about it.
 * fromJson reads the scalar fields, the brand, images, variations, movies, two icon lists and two
 * categories through small parsers, and returns null when product_id or both brand objects are
 * missing. Several checks walk every size under every color variation and ask each size for its
 * StockStatus against the caller's condition list, then compare counts. The view builders inflate
 * Android layouts and fill them from those counts and from size dates. getStatusTextRes and
 * getBadgeResId combine these checks in a fixed order to pick a resource ID.
 */
package app.product;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.DateUtils;
import app.common.JsonUtils;
import app.common.StockStatus;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

/**
 * 商品情報を保持するクラス
 */
public class Product2 implements Serializable {

    /** アイコンリスト（JSON配列：icons） */
    private final List icons;

    /** 各画像（JSON配列：detail_image_list） */
    private final List detailImages;

    /** アイコンリスト（JSON配列：ics） */
    private final List ics;

    /** 商品ID（JSON項目：product_id） */
    private final String productId;

    /** 商品名（JSON項目：product_name） */
    private final String productName;

    /** AMS商品ID（JSON項目：ams_product_id） */
    private final String amsProductId;

    /** コメント（JSON項目：comment） */
    private final String comment;

    /** ブランド情報（JSONオブジェクト：brand_sub/brand） */
    private final BrandInfo brand;

    /** おすすめ順位（JSON項目：recommend_rank） */
    private final String recommendRank;

    /** プレビュー抑止フラグ（JSON項目：pvw_display_suppress） */
    private final String pvwDisplaySuppress;

    /** メイン画像（JSONオブジェクト：main_image） */
    private final ProductImage mainImage;

    /** バリエーションリスト（JSON配列：variation_list） */
    private final List variations;

    /** 動画リスト（JSON配列：movie_infos） */
    private final List movieInfos;

    /** 使用カテゴリ（JSONオブジェクト：category） */
    private final Category category;

    /** 使用カテゴリ（子カテゴリ用 JSONオブジェクト：category_child） */
    private final Category categoryChild;

    /**
     * コンストラクタ
     *
     * @param productId JSON項目product_id
     * @param productName JSON項目product_name
     * @param amsProductId JSON項目ams_product_id
     * @param comment JSON項目comment
     * @param brand ブランド情報
     * @param recommendRank おすすめ順位
     * @param pvwDisplaySuppress プレビュー抑止フラグ
     * @param mainImage メイン画像
     * @param variations バリエーションリスト
     * @param detailImages 各画像リスト
     * @param movieInfos 動画リスト
     * @param icons アイコンリスト
     * @param ics アイコンリスト
     * @param category カテゴリ
     * @param categoryChild 子カテゴリ
     */
    private Product2(String productId, String productName, String amsProductId, String comment,
                     BrandInfo brand,
                     String recommendRank, String pvwDisplaySuppress,
                     ProductImage mainImage, List variations,
                     List detailImages, List movieInfos, List icons, List ics,
                     Category category, Category categoryChild) {

        // Throws NullPointerException on a null ID. The constructor is private and fromJson
        // returns before calling it when the ID is null or empty, so every instance has a
        // non-empty productId.
        Objects.requireNonNull(productId);

        // 商品IDは必須（ここに達していれば nullではない）
        this.productId = productId;
        // 商品名
        this.productName = productName;
        // AMS商品ID
        this.amsProductId = amsProductId;
        // コメント
        this.comment = comment;
        // ブランド情報
        this.brand = brand;
        // おすすめ順位
        this.recommendRank = recommendRank;
        // プレビュー抑止フラグ
        this.pvwDisplaySuppress = pvwDisplaySuppress;
        // メイン画像
        this.mainImage = mainImage;
        // バリエーションリスト
        this.variations = variations;

        // 各画像リスト
        this.detailImages = detailImages;
        // 動画リスト
        this.movieInfos = movieInfos;
        // アイコンリスト
        this.icons = icons;
        // アイコンリスト
        this.ics = ics;
        // カテゴリ
        this.category = category;
        // 子カテゴリ
        this.categoryChild = categoryChild;
    }

    /**
     * JSONオブジェクトからProduct2インスタンスを生成する
     *
     * @param obj 変換対象のJSONオブジェクト
     * @return 変換後のProduct2インスタンス
     */
    public static Product2 fromJson(JSONObject obj) {
        // -------------------- 商品ID（JSON項目：product_id） ----------------------------------
        String productId = JsonUtils.optStringOrNull(obj, "product_id");
        // 商品IDは必須の為、未設定の場合は全てのデータを無視する
        if (productId == null || productId.isEmpty()) {
            // An empty string counts as missing, so {"product_id":""} gives null instead of a
            // product, and callers of fromJson must handle a null result.
            return null;
        }

        // -------------------- 商品名（JSON項目：product_name） --------------------------------
        String productName = JsonUtils.optStringOrNull(obj, "product_name");

        // -------------------- AMS商品ID（JSON項目：ams_product_id） ---------------------------
        String amsProductId = JsonUtils.optStringOrNull(obj, "ams_product_id");

        // -------------------- コメント（JSON項目：comment） ----------------------------------
        String comment = JsonUtils.optStringOrNull(obj, "comment");

        // -------------------- ブランド情報（JSONオブジェクト：brand_sub/brand） ---------------
        // まず brand_sub を試す（存在すれば優先）
        JSONObject brandObj = obj.optJSONObject("brand_sub");
        // brand_sub takes precedence, so when both objects are present the brand object is never
        // read.
        if (brandObj == null) {
            brandObj = obj.optJSONObject("brand");
        }
        // A product with neither brand_sub nor brand is dropped entirely even when product_id is
        // present, so a brand object is effectively required.
        if (brandObj == null) {
            // いずれもnullの場合無視
            return null;
        }

        // BrandInfo.parse always gets a non-null object here, but its result is stored without a
        // check, which is why getBrandId and getBrandName still test brand for null.
        BrandInfo brand = BrandInfo.parse(brandObj);

        // -------------------- おすすめ順位（JSON項目：recommend_rank） ------------------------
        String recommendRank = JsonUtils.optStringOrNull(obj, "recommend_rank");

        // -------------------- プレビュー抑止フラグ（JSON項目：pvw_display_suppress）-----------
        String pvwDisplaySuppress = JsonUtils.optStringOrNull(obj, "pvw_display_suppress");

        // -------------------- メイン画像（JSONオブジェクト：main_image） ----------------------
        ProductImage mainImage = ProductImage.fromJson(obj.optJSONObject("main_image"));

        // -------------------- バリエーションリスト（JSON配列：variation_list） ---------------
        List variations = parseVariations(obj.optJSONArray("variation_list"));

        // -------------------- 各画像（JSON配列：detail_image_list） ---------------------------
        List detailImages = parseImages(obj.optJSONArray("detail_image_list"));

        // -------------------- 商品動画リスト（JSON配列：movie_infos） -------------------------
        List movieInfos = parseMovieInfos(obj.optJSONArray("movie_infos"));

        // -------------------- アイコンリスト：icons（JSON配列：icons） --------------------
        List icons = parseIcons(obj.optJSONArray("icons"));

        // -------------------- アイコンリスト：ics（JSON配列：ics）------------------------
        List ics = parseIcons(obj.optJSONArray("ics"));

        // -------------------- 使用カテゴリ（JSONオブジェクト：category） -----------------------
        Category category = Category.parseDcyCategory(obj.optJSONObject("category"));

        // -------------------- 使用カテゴリ（子カテゴリ用 JSONオブジェクト：category_child） -----------------------
        Category categoryChild = Category.parseDcyCategory(obj.optJSONObject("category_child"));

        // このクラスのインスタンスを生成して返す
        return new Product2(productId, productName, amsProductId, comment, brand,
                recommendRank, pvwDisplaySuppress, mainImage, variations,
                detailImages, movieInfos, icons, ics,
                category, categoryChild);
    }

    /**
     * 各画像リスト（JSON配列：detail_image_list）を生成する
     *
     * @param arr 各画像リスト（JSON配列：detail_image_list）
     * @return 各画像リスト
     */
    private static List parseImages(JSONArray arr) {

        // 各画像リスト（JSON配列：detail_image_list）がnullの場合
        if (arr == null) {
            // nullを返す
            return null;
        }

        // 結果
        List ret = new ArrayList();

        // 各画像リスト（JSON配列：detail_image_list）をProductImageのListに変換
        int n = arr.length();
        // Every index adds exactly one element, so the result has the same length as the array.
        for (int i = 0; i < n; i++) {
            // optJSONObject gives null for an entry that is not an object, and
            // ProductImage.fromJson turns null into null, so for example [{...}, 5] yields a
            // two-element list whose second element is null.
            ret.add(ProductImage.fromJson(arr.optJSONObject(i)));
        }

        // 変換後のListが空の場合
        if (ret.isEmpty()) {
            // Since each index adds an element, ret is empty only when the array had zero entries;
            // that case becomes null, so callers see null for both a missing and an empty
            // detail_image_list and never an empty list.
            ret = null;
        }
        return ret;
    }

    /**
     * 商品動画リスト（JSON配列：movie_infos）を生成する
     *
     * @param arr 商品動画リスト（JSON配列：movie_infos）
     * @return 商品動画リスト
     */
    private static List parseMovieInfos(JSONArray arr) {

        // 商品動画リスト（JSON配列：movie_infos）がnullの場合
        if (arr == null) {
            // nullを返す
            return null;
        }

        // 空のListインスタンスを生成
        List ret = new ArrayList();

        // 商品動画リスト（JSON配列：movie_infos）をListに変換
        int n = arr.length();
        // One element per index whatever MovieSize.fromJson returns for it, so the list length
        // always equals the array length.
        for (int i = 0; i < n; i++) {
            ret.add(MovieSize.fromJson(arr.optJSONObject(i)));
        }

        // 変換後の商品動画リストが空の場合
        if (ret.isEmpty()) {
            // An empty movie_infos array collapses to null, matching the missing-array case.
            ret = null;
        }
        return ret;
    }



    /**
     *アイコンリストを生成する
     * @param arr JSON配列：icons
     * @return Value:AvailabilityInfoのコレクションのリスト
     */
    private static List parseIcons(JSONArray arr) {

        // アイコンリスト（JSON配列：icons）がnullの場合
        if (arr == null) {
            // nullを返す
            return null;
        }

        // 空のListインスタンスを生成
        List ret = new ArrayList();

        // アイコンリスト（JSON配列：icons）をListに変換
        int n = arr.length();
        // Unlike parseImages, this loop can add fewer elements than the array holds; it serves
        // both the icons and the ics arrays.
        for (int i = 0; i < n; i++) {
            JSONObject obj = arr.optJSONObject(i);

            // Entries that are not objects, and objects for which AvailabilityInfo.fromJson
            // returns null, are skipped, so the result holds no null elements.
            if (obj != null) {
                // 変換結果
                AvailabilityInfo add = AvailabilityInfo.fromJson(obj);
                // 変換に成功した場合
                if (add != null) {
                    // 変換結果をListに追加
                    ret.add(add);
                }
            }
        }

        // 変換後のアイコンリストが空の場合
        if (ret.isEmpty()) {
            // Reached also when every entry was skipped, so [1, 2] gives null just like an empty
            // or missing array.
            ret = null;
        }
        return ret;
    }


    /**
     * バリエーションリスト（JSON配列：variation_list）を生成する
     *
     * @param arr バリエーションリスト（JSON配列：variation_list）
     * @return バリエーションリスト
     */
    private static List parseVariations(JSONArray arr) {
        // バリエーションリスト（JSON配列：variation_list）がnullの場合
        if (arr == null) {
            // nullを返す
            return null;
        }

        // Filled with one ColorVariant result per index, with no filtering of entries.
        List ret = new ArrayList();

        // バリエーションをListに変換
        int n = arr.length();
        for (int i = 0; i < n; i++) {
            // optJSONObject yields null for non-object entries; the value ColorVariant.fromJson
            // returns is stored whatever it is.
            ColorVariant varia = ColorVariant.fromJson(arr.optJSONObject(i));

            ret.add(varia);
        }

        // 変換後のエントリリストが空の場合
        if (ret.isEmpty()) {
            // ret is empty only for a zero-length array; that case becomes null so later checks
            // only need to test for null.
            ret = null;
        }

        return ret;
    }

    /**
     * 全ての色に含まれるサイズの合計数を取得する
     *
     * @return 合計数
     */
    private int countItems() {
        // Counts sizes without asking their stock status; for example colors holding 3, 0 and 2
        // sizes give 5. isAllReserved and createReserveView compare this total with countByStatus.
        int i = 0;

        // バリエーションリストが存在しない場合
        if (variations == null || variations.isEmpty()) {
            // No variations means zero sizes.
            return i;
        }

        // 各色ごとにサイズ数を集計する
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {
            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // A color with a null or empty size list adds nothing.
                continue;
            }

            // サイズリストの対象数を加算する
            i += sizes.size();
        }

        // The sum of all size-list lengths across every color.
        return i;
    }

    /**
     * バリエーションリストから各サイズコードの中で最初に見つかったバリエーションのリストを生成する
     *
     * @return バリアントのリスト（サイズコード順）
     */
    public List getUniqueItems() {

        // バリエーションリストが存在しない場合
        if (variations == null) {
            // Returns a new empty list instead of null, which lets
            // ProductSelection.getGroupedAttributes call isEmpty on the result directly.
            return new ArrayList();
        }

        // Key:サイズコード Value:バリエーション
        Map map = new HashMap();

        // バリエーションから各サイズコードの中で最初に見つかったバリエーション
        for (ColorVariant color : (List<ColorVariant>) variations) {
            // 色IDごとのサイズリストを取得
            List sizes = color.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null) {
                // A color without a size list contributes no entries.
                continue;
            }

            // サイズコードごとに最初のサイズを登録する
            for (ProductVariant size : (List<ProductVariant>) sizes) {
                // サイズコード
                String sizeCode = size.getSizeCode();

                // サイズコードが存在しない
                if (sizeCode == null) {
                    // Sizes without a code cannot be keyed and are left out of the result.
                    continue;
                }

                // computeIfAbsent keeps the first size stored for each code, so a code shared by
                // several colors maps to the size under the earliest color in variation order.
                map.computeIfAbsent(sizeCode, k -> size);
            }
        }

        // 結果のリスト
        List list = new ArrayList();

        // サイズコード順にMapの値をリストへ
        List mapKeys = new ArrayList<>(map.keySet());
        // Keys are sorted as strings, not numbers, so codes "10" and "9" come out with "10" first;
        // the HashMap's own iteration order is never used.
        Collections.sort(mapKeys);
        for (String key : (List<String>) mapKeys) {
            // One entry per distinct size code, in sorted code order.
            list.add(map.get(key));
        }

        // Never null; empty when no size carries a code.
        return list;
    }

    /**
     * バリエーションリストを取得する
     *
     * @return バリエーションリスト
     */
    public List getVariations() {
        // Returns the stored list itself, which is null when variation_list was missing or empty.
        return variations;
    }


    /**
     * 商品の全サイズの在庫ステータスが出典対象外かチェック
     * @param aratanaSellClassMap aratanaの出典対象
     * @return true...条件一致 false...条件不一致
     */
    public boolean isAllUnmatched(List aratanaSellClassMap) {

        // バリエーションリストが存在しない場合
        if (variations == null || variations.isEmpty() || aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // No variations or no conditions gives false, so a product without data is never
            // reported as all unmatched.
            return false;
        }

        // 各色ごとにすべてのサイズを取得し、在庫ステータスを確認する
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {
            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // If every color has a null or empty size list, no size is checked and the method
                // falls through to true.
                continue;
            }

            // サイズごとに在庫ステータスを確認する
            for (ProductVariant size : (List<ProductVariant>) sizes) {

                // Each size's status is worked out from the caller's condition list, not stored on
                // the product.
                StockStatus status = size.getSaleStatus(aratanaSellClassMap);
                // The first size whose status is anything other than ARATANA_SELL_CLASS_UNMATCH
                // ends the search with false.
                if (status != StockStatus.ARATANA_SELL_CLASS_UNMATCH) {
                    // 条件不一致
                    return false;
                }
            }
        }

        // 条件一致
        return true;
    }

    /**
     * 近日販売アイコンの対象があるかチェック
     *
     * @return true...近日用アイコン生成可 false...上記以外
     */
    public boolean hasSpecialIcon() {
        // Only the icons list is consulted; the ics list plays no part here.
        if (icons == null) {
            return false;
        }
        // 各アイコンを照合する
        for (AvailabilityInfo icsData : (List<AvailabilityInfo>) icons) {
            // 近日販売と判定された場合には処理中断
            if (icsData.isComingSoon()) {
                // The first coming-soon icon is enough; the rest are not examined.
                return true;
            }
        }
        // Also reached when icons holds no coming-soon entry.
        return false;
    }

    /**
     * 商品の全サイズの在庫ステータスが近日販売かチェック
     *
     * @param aratanaSellClassMap aratana条件リスト
     * @return true...近日,近日用アイコン生成可 false...上記以外
     */
    public boolean isAllNearSale(List aratanaSellClassMap) {
        // バリエーションリストが存在しない場合
        if (variations == null || variations.isEmpty() || aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // Same guard as isAllUnmatched: missing variations or conditions mean false.
            return false;
        }
        // 各色ごとにすべてのサイズを取得

        List ret = new ArrayList();
        // ret collects one status per size across every color, in variation order.
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {
            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();
            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // Colors without sizes add nothing to the total.
                continue;
            }
            // サイズリストから在庫ステータスを確認し追加
            for (ProductVariant size : (List<ProductVariant>) sizes) {
                // 在庫ステータスを取得し、取得できれば格納
                StockStatus status = size.getSaleStatus(aratanaSellClassMap);
                // Every status is added as returned, so the list size equals the number of sizes
                // seen.
                ret.add(status);
            }
        }
        // サイズが1件もなければ処理終了
        int totalCount = ret.size();
        if (totalCount == 0) {
            // Non-empty colors with no sizes anywhere mean there is nothing to be near sale.
            return false;
        }
        // Counts entries equal to NEAR_SALE; for example statuses [NEAR_SALE, SALE, NEAR_SALE]
        // give 2 of 3.
        int nearSaleCount = Collections.frequency(ret, StockStatus.NEAR_SALE);
        if (nearSaleCount == 0) {
            // No near-sale size at all means false.
            return false;
        }
        // サイズ数と近日販売の数が一致するかチェック
        if (nearSaleCount == totalCount) {
            // 条件一致
            return true;
        }
        // Reached when only some sizes are near sale, such as 2 of 3, so a partly near-sale
        // product gives false.
        return false;
    }

    /**
     * 最初のバリエーションの最初のサイズのフラグが立っているかチェック
     *
     * @return true...在庫なし false...在庫あり
     */
    public boolean isFirstItemFlagged() {
        // バリエーションリストが存在しない場合
        if (variations == null || variations.isEmpty()) {
            // Needs no condition list; it reads only the product's own first size.
            return false;
        }
        // 最初の色を取得
        ColorVariant colorVariant = (ColorVariant) variations.get(0);
        if (colorVariant == null) {
            // A null first color element is treated as not flagged.
            return false;
        }

        // 色IDごとのサイズリストを取得
        List sizes = colorVariant.getSizes();

        // サイズリストが存在しない場合
        if (sizes == null || sizes.isEmpty()) {
            // A first color without sizes is not flagged, even if later colors have flagged sizes.
            return false;
        }
        ProductVariant size = (ProductVariant) sizes.get(0);
        // Only the first size of the first color decides; for example a first color with sizes [in
        // stock, out of stock] gives false.
        return size.isOutOfStock();
    }



    /**
     * 商品の全サイズの在庫ステータスが予約かチェック
     *
     * @param aratanaSellClassMap aratana条件リスト
     * @return true...予約商品,予約用アイコン生成可 false...上記以外
     */
    public boolean isAllReserved(List aratanaSellClassMap) {

        // バリエーションリストが存在しない場合
        if (variations == null || variations.isEmpty() || aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // Missing variations or conditions mean false.
            return false;
        }

        // バリエーションリストが対象数をチェックする
        int totalCount = countItems();

        // 商品が0件だった場合、チェック終了
        if (totalCount == 0) {
            // Variations that exist but hold no sizes give false.
            return false;
        }

        // 予約のサイズ数をチェックする
        int reserveCount = countByStatus(StockStatus.RESERVE, aratanaSellClassMap);

        // 予約商品が0件だった場合、チェック終了
        if (reserveCount == 0) {
            // No reserved size means false before any comparison.
            return false;
        }


        // サイズ数と予約の数が一致するかチェック
        if (reserveCount == totalCount) {
            // 条件一致
            return true;
        }


        // Reached when only part of the sizes are reserved, for example 3 of 4, so a partly
        // reserved product gives false.
        return false;
    }

    /**
     * 売切れ状態かどうかを取得する
     *
     * @param aratanaSellClassMap aratana条件リスト
     * @return true...売り切れ false...上記以外
     */
    public boolean isOutOfStock(List aratanaSellClassMap) {

        // 条件リストが存在しない場合
        if (aratanaSellClassMap == null) {
            // A null list gives false (not sold out), but an empty list reaches hasStock, finds no
            // entry and gives true, so null and empty lead to opposite answers.
            return false;
        }

        // Sold out is simply the negation of hasStock over the condition list; variations play no
        // part.
        return !hasStock(aratanaSellClassMap);
    }

    /**
     * 在庫有無を取得する
     *
     * @param aratanaSellClassMap aratana条件リスト
     * @return true...在庫あり false...在庫なし
     */
    private boolean hasStock(List aratanaSellClassMap) {


        // stockCount>0 のものが1つでもあれば在庫あり
        for (SkuItem sku : (List<SkuItem>) aratanaSellClassMap) {
            // Entries are cast to SkuItem, so the condition list must hold SkuItem objects; any
            // one entry with a positive stock count is enough, so counts 0, 0, 3 return true at
            // the third entry.
            if (sku.getStockCount() > 0) {
                return true;
            }
        }

        // Also the result for an empty list.
        return false;
    }

    /**
     * バリエーションリストにおける条件に一致する要素の数を取得する
     *
     * @param status 在庫ステータス
     * @param aratanaSellClassMap aratana条件リスト
     * @return 条件に合致する要素の数
     */
    private int countByStatus(StockStatus status, List aratanaSellClassMap) {

        // Sizes whose status equals the given value are tallied in i.
        int i = 0;

        // バリエーションリストが存在しない場合
        if (variations == null || variations.isEmpty()) {
            // No variations means zero matches.
            return i;
        }

        // 各色ごとにすべてのサイズを取得し、ステータス対象のものを数える
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {
            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // Colors without sizes are skipped.
                continue;
            }

            // サイズリストの対象数を数える
            for (ProductVariant size : (List<ProductVariant>) sizes) {

                // 在庫ステータスが同じ場合は数える
                if (size.getSaleStatus(aratanaSellClassMap) == status) {
                    // Statuses are compared by identity, which suits enum constants; a size with a
                    // different status adds nothing.
                    i += 1;
                }
            }
        }

        // Always between zero and countItems for the same data.
        return i;
    }

    /**
     * プレビュー抑止フラグの設定値が抑止対象かどうかを取得する。
     *
     * @return true:抑止対象（「0」以外の値）, false:抑止対象外（「0」の値）
     */
    public boolean isPreviewSuppressed() {
        // 「0」以外は全て抑止対象
        return pvwDisplaySuppress != null && !pvwDisplaySuppress.equals("0");
    }

    /**
     * 配下のすべてのバリエーションのサイズ情報から近日販売商品かを判定し、
     * 近日販売商品であれば近日商品を説明するビューを、
     * 近日販売商品でなければnullを返却する。
     *
     * @param context コンテキスト
     * @param aratanaSellClassMap aratana条件リスト
     *
     * @return 近日販売商品の場合-近日商品を説明するビュー, 上記以外-null
     */
    public View createNearSaleView(Context context, List aratanaSellClassMap) {

        // バリエーションが存在しない
        if (variations == null || variations.isEmpty() || aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // Missing variations or conditions mean no view.
            return null;
        }

        // ret gets one status per size so the near-sale share can be measured after the loop.
        List ret = new ArrayList();

        // 販売開始日時
        String sellStartDateText = null;


        // 予約開始日時
        String reserveStartDateText = null;

        // 各色ごとにすべてのサイズを取得し、在庫ステータスを集める
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {
            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // Colors without sizes add nothing.
                continue;
            }

            // サイズリストの在庫ステータスを集める
            for (ProductVariant size : (List<ProductVariant>) sizes) {

                // 在庫ステータスを取得し、取得できれば格納
                StockStatus status = size.getSaleStatus(aratanaSellClassMap);
                // Dates are read only from NEAR_SALE sizes; each text is taken from the first such
                // size that has that date, because the helpers return null for a missing date and
                // later sizes never overwrite a text once it is set.
                ret.add(status);

                // 「近日販売商品」の場合
                if (status == StockStatus.NEAR_SALE) {

                    // 予約開始日時文言が未設定の場合
                    if (reserveStartDateText == null) {
                        // 予約開始日時文言を生成
                        reserveStartDateText = reservationStartText(size);
                    }

                    // 販売開始日時文言が未設定の場合
                    if (sellStartDateText == null) {
                        // 販売開始日時文言を生成
                        sellStartDateText = saleStartText(size);
                    }


                }
            }

        }

        // 配下のサイズ定義が一つも存在しない場合
        int totalCount = ret.size();
        // No sizes under any color means no view.
        if (totalCount == 0) {
            // 近日販売商品ではない
            return null;
        }

        // Counted the same way as in isAllNearSale.
        int nearSaleCount = Collections.frequency(ret, StockStatus.NEAR_SALE);

        // 対象件数が0件の場合は終了
        if (nearSaleCount == 0) {
            // No near-sale size means no view, so a non-null result always describes at least one
            // near-sale size.
            return null;
        }

        // 出荷予定文言を生成
        String delivaryText = shipmentScheduleText(StockStatus.NEAR_SALE, aratanaSellClassMap);


        // 近日ビューを生成
        View newView = View.inflate(context, LayoutRes.nearSaleView, null);
        // The view is inflated without a parent, so the caller must attach it.
        TextView headText = (TextView) newView.findViewById(ResourceIds.nearSaleTitle);

        // All sizes near sale gets the full heading; for example 2 of 5 gets the "partly" heading
        // instead.
        if (nearSaleCount == totalCount) {
            // 全数対象一致時
            headText.setText("このアイテムは販売間近商品です");
        } else {
            // 一部一致時
            headText.setText("このアイテムは一部販売間近商品です");

        }

        // 予約開始日時が確定した場合
        TextView reserveStartDateTextView = (TextView) newView.findViewById(ResourceIds.nearSaleReserveStart);
        // The reserve start row is shown only when some near-sale size had a reserve start date.
        if (reserveStartDateText != null && !reserveStartDateText.isEmpty()) {
            reserveStartDateTextView.setVisibility(View.VISIBLE);
            reserveStartDateTextView.setText(reserveStartDateText);
        } else {
            // GONE removes the row from layout instead of leaving empty space.
            reserveStartDateTextView.setVisibility(View.GONE);
        }

        // 販売開始日時が確定した場合
        TextView sellStartDateTextView = (TextView) newView.findViewById(ResourceIds.nearSaleSellStart);

        //予約開始日時が確定後は非表示
        if (reserveStartDateText == null && sellStartDateText != null && !sellStartDateText.isEmpty()) {
            // Reached only when no near-sale size had a reserve start date, so the reserve and
            // sale start rows never both show.
            sellStartDateTextView.setVisibility(View.VISIBLE);
            sellStartDateTextView.setText(sellStartDateText);
        } else {
            // Hidden when a reserve start text exists or when no sale start date was found.
            sellStartDateTextView.setVisibility(View.GONE);
        }

        // 出荷予定が未確定の場合は非表示
        TextView delivaryTextView = (TextView) newView.findViewById(ResourceIds.nearSaleShipment);
        // Shipment text comes from near-sale sizes only and is hidden when none of them has a
        // delivery date.
        if (delivaryText != null && !delivaryText.isEmpty()) {
            delivaryTextView.setVisibility(View.VISIBLE);
            delivaryTextView.setText(delivaryText);
        } else {
            delivaryTextView.setVisibility(View.GONE);
        }

        // Always a view here, with at most two of the three detail rows visible.
        return newView;
    }

    /**
     * フラグの立ったサイズがあったらフラグレイアウト生成
     *
     * @param context コンテキスト
     * @param aratanaSellClassMap aratana条件リスト
     * @return View UIレイアウト
     */
    public View createFlagView(Context context, List aratanaSellClassMap) {

        // バリエーションが存在しない
        if (variations == null || variations.isEmpty() || aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // The condition list is only checked for presence; the loop below uses each size's own
            // isOutOfStock flag.
            return null;
        }

        // 各色ごとにすべてのサイズを取得する
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {

            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // Colors without sizes are skipped.
                continue;
            }

            // フラグの立ったサイズを探す
            for (ProductVariant size : (List<ProductVariant>) sizes) {
                // The first flagged size in any color ends the search; the inflated layout gets no
                // text set here.
                if (size.isOutOfStock()) {
                    // フラグビュー生成
                    return View.inflate(context, LayoutRes.flagView, null);
                }

            }
        }


        // No flagged size in any color means no view.
        return null;
    }

    /**
     * 予約商品を説明するビューを生成する。
     *
     * @param context コンテキスト
     * @param aratanaSellClassMap aratana条件リスト
     * @return 予約商品の場合-予約商品を説明するビュー, 上記以外-null
     */
    public View createReserveView(Context context, List aratanaSellClassMap) {

        // バリエーションが存在しない
        if (variations == null || variations.isEmpty() || aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // Missing variations or conditions mean no view.
            return null;
        }

        // バリエーションリストが対象数をチェックする
        int totalCount = countItems();

        // 対象が0件の場合は終了
        if (totalCount == 0) {
            // Variations without sizes mean no view.
            return null;
        }

        // 予約のサイズ数をチェックする
        int reserveCount = countByStatus(StockStatus.RESERVE, aratanaSellClassMap);

        // 対象件数が0件の場合は終了
        if (reserveCount == 0) {
            // No reserved size means no view.
            return null;
        }

        // 出荷予定文言を生成
        String delivaryText = shipmentScheduleText(StockStatus.RESERVE, aratanaSellClassMap);


        // 予約ビューを生成
        View newView = View.inflate(context, LayoutRes.reserveView, null);
        // Inflated without a parent, like the near-sale view.
        TextView headText = (TextView) newView.findViewById(ResourceIds.reserveTitle);

        // All sizes reserved gets the full heading; for example 3 of 3 is full and 1 of 3 is
        // partial.
        if (reserveCount == totalCount) {
            // 全数対象一致時
            headText.setText("このアイテムは予約商品です");
        } else {
            // 一部一致時
            headText.setText("このアイテムは一部予約商品です");

        }

        // 出荷予定が未確定の場合は非表示
        TextView reserveDelivaryTextView = (TextView) newView.findViewById(ResourceIds.reserveShipment);
        // Built from reserved sizes only and hidden when none of them has a delivery date.
        if (delivaryText != null && !delivaryText.isEmpty()) {
            reserveDelivaryTextView.setVisibility(View.VISIBLE);
            reserveDelivaryTextView.setText(delivaryText);
        } else {
            reserveDelivaryTextView.setVisibility(View.GONE);
        }

        // A non-null result always means at least one reserved size.
        return newView;
    }

    /**
     * 配下のすべてのバリエーションのサイズ情報の出荷予定を取得する。
     *
     * @param targetStatus 対象のステータス
     * @param aratanaSellClassMap aratana条件リスト
     * @return リストから出荷予定を取得できなかった場合-null、上記以外-出荷予定文言
     */
    private String shipmentScheduleText(StockStatus targetStatus, List aratanaSellClassMap) {

        // バリエーションが存在しない
        if (variations == null || variations.isEmpty() || aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // Without variations or conditions there are no delivery dates to collect.
            return null;
        }

        // 出荷予定日
        List delivaryDates = new ArrayList();

        // 各色ごとにすべてのサイズを取得し、ステータス対象のものの出荷予定を集める
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {
            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // Colors without sizes are skipped.
                continue;
            }

            // サイズリストの出荷予定を集める
            for (ProductVariant size : (List<ProductVariant>) sizes) {

                // サイズ配下に出荷予定が定義されている場合はリストに格納
                Date dilivaryDate = size.getDeliveryDate(aratanaSellClassMap);
                // 前提のステータス以外の場合は取得されたデータを無視
                if (dilivaryDate == null || size.getSaleStatus(aratanaSellClassMap) != targetStatus) {
                    // Sizes with no delivery date, or whose status is not the target, are skipped;
                    // because of the short-circuit, the status is computed only when a date
                    // exists.
                    continue;
                }
                // Dates are gathered from every matching size across all colors.
                delivaryDates.add(dilivaryDate);
            }

        }

        // 「 サイズ定義配下に出荷予定」が定義されていない
        if (delivaryDates.isEmpty()) {
            // No matching size has a date, so callers hide the shipment row.
            return null;
        }

        // 出荷予定の小さい順、大きい順
        Collections.sort(delivaryDates);
        // After the ascending sort the first entry is the earliest date; with a single date the
        // earliest and latest are the same object.
        Date minDelivaryDate = (Date) delivaryDates.get(0);
        // The last entry is the latest date among all matching sizes.
        Date maxDelivaryDate = (Date) delivaryDates.get(delivaryDates.size() - 1);


        // 期間が1期以内（期の表記が同じか）
        Calendar now = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the day of month depends on
        // it.
        now.setTime(minDelivaryDate);
        // The day of month of the earliest date is passed to DateUtils.getDekadLabel to pick its
        // period label.
        int m = now.get(Calendar.DAY_OF_MONTH);
        // When DateUtils.isSameDekad treats the earliest and latest dates as one period, only the
        // start is shown, followed by an open "〜".
        if (DateUtils.isSameDekad(minDelivaryDate, maxDelivaryDate)) {
            // 期間が1期以内
            // 文言生成
            return String.format(Locale.US, "出荷予定：%s%s 〜", DateUtils.formatDate(minDelivaryDate, "yyyy年MM月"), DateUtils.getDekadLabel(m));
        }

        // 期間が1期以上
        // 文言生成
        Calendar now2 = Calendar.getInstance();
        // The latest date gets its own calendar so its day of month can label the end of the
        // range.
        now2.setTime(maxDelivaryDate);
        int m2 = now2.get(Calendar.DAY_OF_MONTH);
        // Otherwise both ends are shown; Locale.US only affects String.format, while the date
        // parts come from DateUtils.formatDate.
        return String.format(Locale.US, "出荷予定：%s%s 〜 %s%s", DateUtils.formatDate(minDelivaryDate, "yyyy年MM月"), DateUtils.getDekadLabel(m), DateUtils.formatDate(maxDelivaryDate, "yyyy年MM月"), DateUtils.getDekadLabel(m2));
    }

    /**
     * サイズ情報から予約開始日時文言を生成する
     *
     * @param size ProductVariantオブジェクト
     * @return 予約開始日時が未確定の場合-null、上記以外-予約開始日時文言
     */
    private String reservationStartText(ProductVariant size) {

        // 予約開始日時
        Date reservationStartDate = size.getReserveStartDate();

        // 予約開始日時が未確定の場合
        if (reservationStartDate == null) {
            // A size without a reserve start date gives null, which lets createNearSaleView try
            // the next near-sale size.
            return null;
        }

        // Formatted with a pattern down to the minute.
        return String.format(Locale.US, "予約開始日時：%s", DateUtils.formatDate(reservationStartDate, "yyyy年MM月dd日 HH時mm分"));

    }

    /**
     * サイズ情報から販売開始日時文言を生成する
     *
     * @param size ProductVariantオブジェクト
     * @return 販売開始日時が未確定の場合-null、上記以外-販売開始日時文言
     */
    private String saleStartText(ProductVariant size) {

        // 販売開始日時
        Date saleStartDate = size.getSellStartDate();

        // 販売開始日時が未確定の場合
        if (saleStartDate == null) {
            // A size without a sale start date gives null, so the next near-sale size is tried.
            return null;
        }

        // Uses the same minute-level pattern as the reserve start text.
        return String.format(Locale.US, "販売開始日時：%s", DateUtils.formatDate(saleStartDate, "yyyy年MM月dd日 HH時mm分"));

    }


    // getter
    public String getProductId() {
        // Never null or empty, since fromJson rejects such IDs.
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getAmsProductId() {
        return amsProductId;
    }

    public String getComment() {
        return comment;
    }

    /**
     * ブランドIDを取得する.
     *
     * @return ブランドID
     */
    public String getBrandId() {
        // Guards against a null brand by returning null instead of throwing.
        if (brand == null) {
            return null;
        }
        return brand.getBrandId();
    }

    /**
     * ブランド名を取得する.
     *
     * @return ブランド名
     */
    public String getBrandName() {
        // Same null guard as getBrandId.
        if (brand == null) {
            return null;
        }
        return brand.getBrandName();
    }

    public ProductImage getMainImage() {
        // Null when main_image was absent or not an object.
        return mainImage;
    }

    public List getDetailImages() {
        // Null for a missing or empty array, never an empty list; elements may be null.
        return detailImages;
    }

    public List getMovieInfos() {
        return movieInfos;
    }

    public List getIcons() {
        // The same list hasSpecialIcon reads; null when empty or missing.
        return icons;
    }
    public List getIcs() {
        // Parsed like icons but not read by any other method in this class.
        return ics;
    }

    public Category getCategory() {
        // Holds whatever Category.parseDcyCategory returned for the category object.
        return category;
    }

    public Category getCategoryChild() {
        // Holds whatever Category.parseDcyCategory returned for the category_child object.
        return categoryChild;
    }

    /**
     * この商品の状態に応じたステータス文言のリソースIDを取得する。
     *
     * @return ステータス文言のリソースID
     */
    public int getStatusTextRes(List aratanaSellClassMap) {

        // プレビュー抑止対象商品の場合
        if (isPreviewSuppressed()) {
            // Preview suppression wins over all stock data and needs no condition list.
            return LayoutRes.statusSuppressed;
        }

        // 在庫ステータス集計不可時
        if (aratanaSellClassMap == null || aratanaSellClassMap.isEmpty()) {
            // Without conditions no status can be worked out.
            return LayoutRes.statusUnavailable;
        }

        // 在庫ステータスを取得
        List statuses = collectStatuses(aratanaSellClassMap);

        // 取得できた在庫ステータスが配下に存在しない時
        if (statuses == null || statuses.isEmpty()) {
            // collectStatuses returns null without variations and an empty list when no color has
            // sizes; both mean unavailable.
            return LayoutRes.statusUnavailable;
        }

        // One status per size, the base every frequency below is compared against.
        int totalSize = statuses.size();

        // 全て出典対象外、または全て近日販売の場合
        int nearSaleQm = Collections.frequency(statuses, StockStatus.NEAR_SALE);

        // Since statuses is non-empty here, isAllUnmatched is true only when every size is
        // unmatched; either that or every size being near sale gives a not-on-sale text, with
        // category ID "N" choosing a separate one.
        if (isAllUnmatched(aratanaSellClassMap) || nearSaleQm == totalSize) {

            // カテゴリIDを判定
            if (category != null && category.getId().equals("N")) {
                // カテゴリID「N」の場合
                return LayoutRes.statusNotOnSaleCategoryN;

            } else {
                // カテゴリID「N」以外、もしくはカテゴリが存在しない
                return LayoutRes.statusNotOnSale;
            }


        }

        // Stock comes from the condition list's SkuItem counts, not from the sizes.
        boolean inStock = hasStock(aratanaSellClassMap);

        // 予約の在庫ステータスの数
        int count = Collections.frequency(statuses, StockStatus.RESERVE);

        // 完全予約商品
        if (count == totalSize) {
            // ▼在庫数合計＞0？
            if (inStock) {

                // Every size is reserved and at least one SkuItem has stock.
                return LayoutRes.statusReserveInStock;

            } else {

                // Every size is reserved but no SkuItem has stock.
                return LayoutRes.statusNoStock;
            }

        }

        // 予約と販売中の在庫ステータスの数の合計を取得
        count += Collections.frequency(statuses, StockStatus.SALE);

        // ▼在庫ステータスが予約と販売中のみ？
        if (count == totalSize) {

            // ▼在庫なし？
            if (!inStock) {

                // count now holds reserved plus on-sale sizes; for example 2 RESERVE and 3 SALE
                // out of 5 with no stock give the no-stock text, while with stock the checks
                // continue.
                return LayoutRes.statusNoStock;
            }
        }

        // バリエーション配下の在庫ステータスが全て「売切れ」の場合
        if (Collections.frequency(statuses, StockStatus.SOLD_OUT) == totalSize) {

            // Only when every size is SOLD_OUT; any mix not matched above gets the generic text
            // returned next.
            return LayoutRes.statusUnavailable;

        }

        // 上記以外

        return LayoutRes.statusOther;
    }

    /**
     * 商品"すべて"の配下の各サイズItemに定義される「在庫ステータス」をListに格納する。
     *
     * @param aratanaSellClassMap aratana条件リスト
     * @return 商品"すべて"の配下のサイズItemに対する在庫ステータスのリスト
     */
    private List collectStatuses(List aratanaSellClassMap) {

        // バリエーションが存在しない
        if (variations == null || variations.isEmpty()) {
            // 在庫ステータス集計不可
            return null;
        }

        // 在庫ステータス
        List statuses = new ArrayList();

        // バリエーションから在庫ステータス付きItemを取得
        for (ColorVariant colorVariant : (List<ColorVariant>) variations) {

            // 色IDごとのサイズリストを取得
            List sizes = colorVariant.getSizes();

            // サイズリストが存在しない場合
            if (sizes == null || sizes.isEmpty()) {
                // Colors without sizes add nothing, so the result can be empty while variations
                // exist.
                continue;
            }

            // サイズリストの在庫ステータスを集める
            for (ProductVariant size : (List<ProductVariant>) sizes) {

                // 在庫ステータスを取得し、取得できれば格納
                StockStatus status = size.getSaleStatus(aratanaSellClassMap);
                // Added as returned, giving exactly one entry per size in variation order.
                statuses.add(status);
            }
        }


        // Non-null whenever variations are present.
        return statuses;
    }

    /**
     * この商品の状態に応じたバッジのリソースIDを取得する。
     *
     * @return バッジのリソースID
     */
    public Integer getBadgeResId(List aratanaSellClassMap) {

        // プレビュー抑止対象商品（pvw_display_suppressが「0」以外の値が設定されている商品）の場合
        if (isPreviewSuppressed()) {
            // Suppression is checked first, so a suppressed product never shows the coming-soon or
            // sold-out badge.
            return StringRes.badgeSuppressed;
        }

        // 近日商品アイコン生成可
        if (hasSpecialIcon()) {
            // A coming-soon entry in icons beats the sold-out check, even when no stock remains.
            return StringRes.badgeComingSoon;
        }

        // 売切商品アイコン生成可
        if (isOutOfStock(aratanaSellClassMap)) {
            // isOutOfStock gives false for a null condition list but true for an empty one.
            return StringRes.badgeSoldOut;
        }

        // The return type is Integer so that null can mean no badge.
        return null;
    }

}
