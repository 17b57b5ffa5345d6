/*
 * Holds the raw JSON arrays of a home-screen response and turns each section into typed lists only
 * when its getter is called. The constructor pulls every section array out of the response once,
 * including the nested over_* arrays from brand_special_search. Each getter then runs one of the
 * private parse helpers on the stored array, so every call builds a new list. Banners and brand
 * news go through Banner.parse, information through BannerEntry.parse, product sections through
 * Product.fromJson and reviews through ProductReview.fromJson. Special-search sections pair a
 * BrandSearchSection with its parsed result products.
 */
package app.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ホームの全セクションデータを管理するデータホルダー。
 * APIレスポンスのJSONから各セクションの配列を取得し、セクション種別ごとに適切な型へパースして提供する。
 */
public class BrandHomeData {

    /**
     * Each array field keeps exactly what optJSONArray returned, so a missing or non-array key
     * leaves it null and the matching getter returns null.
     */
    private JSONArray categories;
    private JSONArray favoriteBrands;
    private JSONArray informations;
    private JSONArray mainBanners;
    private JSONArray subBanners;
    private JSONArray brandNews;
    private JSONArray newArrivals;
    private JSONArray reArrivals;
    private JSONArray preOrders;
    private JSONArray saleItems;
    private JSONArray ranking;
    private JSONArray reviews;
    /**
     * Read only in the constructor, as the source of the seven over_* arrays.
     */
    private JSONObject specialSearch;
    private JSONArray startPopups;
    private JSONArray overNewArrivals;
    private JSONArray overPreOrders;
    private JSONArray overReArrivals;
    private JSONArray overSales;
    private JSONArray overReviews;
    private JSONArray overRanking;
    private JSONArray overStaffCoordinates;
    /**
     * Parsed eagerly in the constructor, unlike the array sections, so its getter returns the same
     * instance on every call.
     */
    private PromoBanner gameStartPopup;

    /**
     * JSONオブジェクトから各セクション配列を展開してデータホルダーを初期化する
     * @param jsonObj APIレスポンスのJSONオブジェクト
     */
    public BrandHomeData(JSONObject jsonObj) {
        this.categories = jsonObj.optJSONArray("category_list");
        this.favoriteBrands = jsonObj.optJSONArray("favbrand_list");
        this.informations = jsonObj.optJSONArray("information_list");
        this.mainBanners = jsonObj.optJSONArray("main_banner_list");
        this.subBanners = jsonObj.optJSONArray("sub_banner_list");
        this.brandNews = jsonObj.optJSONArray("brand_news_list");
        this.newArrivals = jsonObj.optJSONArray("new_arrival");
        this.reArrivals = jsonObj.optJSONArray("re_arrival");
        this.preOrders = jsonObj.optJSONArray("pre_order");
        this.saleItems = jsonObj.optJSONArray("sale_item");
        this.ranking = jsonObj.optJSONArray("ranking");
        this.reviews = jsonObj.optJSONArray("review");
        this.specialSearch = jsonObj.optJSONObject("brand_special_search");
        // The over_* fields are filled only when brand_special_search is an object; otherwise all
        // seven stay null and their getters return null.
        if (specialSearch != null) {
            this.overNewArrivals = specialSearch.optJSONArray("over_new_arrival");
            this.overReArrivals = specialSearch.optJSONArray("over_re_arrival");
            this.overPreOrders = specialSearch.optJSONArray("over_pre_order");
            this.overSales = specialSearch.optJSONArray("over_sale");
            this.overReviews = specialSearch.optJSONArray("over_review");
            this.overRanking = specialSearch.optJSONArray("over_ranking");
            this.overStaffCoordinates = specialSearch.optJSONArray("over_staff_coordinate");
        }
        this.startPopups = jsonObj.optJSONArray("start_popup_list");
        // PromoBanner.fromJson receives null when game_start_popup is missing or is not an object.
        this.gameStartPopup = PromoBanner.fromJson(jsonObj.optJSONObject("game_start_popup"));
    }

    /**
     * バナー・ブランドニュース系セクションをBanner型リストにパースする
     * @param productList パース対象のJSON配列
     * @return Bannerオブジェクトのリスト。productListがnullまたは空の場合はnull
     */
    private List parseProductList(JSONArray productList) {
        if (productList == null) {
            return null;
        }
        int itemSize = productList.length();
        if (itemSize == 0) {
            return null;
        }
        // Each element gets its own new empty map as the second argument to Banner.parse.
        List bannerList = new ArrayList();
        for (int i = 0; i < itemSize; i++) {
            // optJSONObject yields null for non-object elements; only non-null Banner.parse
            // results are kept.
            Banner banner = Banner.parse(productList.optJSONObject(i), new HashMap());
            if (banner != null) {
                bannerList.add(banner);
            }
        }
        // A list in which every element failed to parse is reported as null, the same as a missing
        // or empty array; three unparsable entries give null, not an empty list.
        return bannerList.size() == 0 ? null : bannerList;
    }

    /**
     * インフォメーションセクションをBannerEntry型リストにパースする
     * @param bannerArray パース対象のJSON配列
     * @return BannerEntryオブジェクトのリスト。bannerArrayがnullまたは空の場合はnull
     */
    private List parseBannerList(JSONArray bannerArray) {
        if (bannerArray == null) {
            return null;
        }
        int count = bannerArray.length();
        if (count == 0) {
            return null;
        }
        List entryList = new ArrayList();
        for (int i = 0; i < count; i++) {
            // Same filtering as the banner helper: elements for which BannerEntry.parse returns
            // null are dropped.
            BannerEntry entry = BannerEntry.parse(bannerArray.optJSONObject(i));
            if (entry != null) {
                entryList.add(entry);
            }
        }
        return entryList.size() == 0 ? null : entryList;
    }

    /**
     * 商品配列をProduct型リストにパースする統合メソッド
     * 新着・再入荷・ランキング等の商品表示系セクションに対応
     * @param arr パース対象のJSON商品配列
     * @return Productオブジェクトのリスト。該当要素がない場合はnull
     */
    private List parseDetailList(JSONArray arr) {
        // There is no separate zero-length check: an empty array skips the loop and the isEmpty
        // test at the end returns null.
        List list;
        if (arr == null) {
            return null;
        }
        list = new ArrayList();
        for (int i = 0; i < arr.length(); i++) {
            Product product = Product.fromJson(arr.optJSONObject(i));
            if (product != null) {
                list.add(product);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Parses review entries with ProductReview.fromJson and drops nulls; it returns null when the
     * array is missing or nothing parses.
     */
    private List parseReviewList(JSONArray reviewArray) {
        if (reviewArray == null) {
            return null;
        }
        List reviewList = new ArrayList();

        for (int i = 0; i < reviewArray.length(); i++) {
            ProductReview review = ProductReview.fromJson(reviewArray.optJSONObject(i));
            if (review != null) {
                reviewList.add(review);
            }
        }
        return reviewList.isEmpty() ? null : reviewList;
    }

    /**
     * Builds one BrandSearchSection per element and attaches its parsed result products. Unlike
     * the other helpers, it returns an empty list rather than null when the array exists but no
     * section survives.
     */
    private List parseSpecialSearchList(JSONArray specialArray) {
        if (specialArray == null) {
            return null;
        }
        List specialList = new ArrayList();

        for (int i = 0; i < specialArray.length(); i++) {
            JSONObject obj = specialArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            // A section is kept only when its own fields parse and its result array yields at
            // least one Product. parseDetailList returns null for a missing or empty result, so a
            // section with no products is dropped.
            BrandSearchSection searchSection = BrandSearchSection.parse(obj);
            List resultList = parseDetailList(obj.optJSONArray("result"));
            if (resultList != null && searchSection != null) {
                searchSection.setResults(resultList);
                specialList.add(searchSection);
            }
        }
        return specialList;
    }

    /* ─── ゲッター：各セクションのパース済みデータを返す ─── */

    public List getBrandNews() {
        // Parsing runs on every call, so each call returns a new list.
        return parseProductList(this.brandNews);
    }

    /**
     * Returns null when category_list was absent from the response. Elements that are not objects or
     * fail CategoryTree.parse are skipped, and null is returned when none remain.
     */
    public List getCategories() {
        if (this.categories == null) {
            return null;
        }
        List list = new ArrayList();
        for (int i = 0; i < this.categories.length(); i++) {
            CategoryTree categoryTree;
            JSONObject obj = this.categories.optJSONObject(i);
            // The assignment inside the condition runs only when obj is non-null; an element is
            // added only when it is an object and CategoryTree.parse succeeds.
            if (!(obj == null || (categoryTree = CategoryTree.parse(obj)) == null)) {
                list.add(categoryTree);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Returns null only when favbrand_list is absent; a present array with no usable brand_id
     * gives an empty list. Ids are taken in order from each object's brand_id, skipping
     * non-objects and empty ids, and duplicates are kept.
     */
    public List getFavoriteBrandIds() {
        List list = null;
        if (this.favoriteBrands != null) {
            list = new ArrayList();
            int count = this.favoriteBrands.length();
            for (int arrayIndex = 0; arrayIndex < count; arrayIndex = arrayIndex + 1) {
                JSONObject json = this.favoriteBrands.optJSONObject(arrayIndex);
                if (json != null) {
                    String id = JsonUtils.optStringOrNull(json, "brand_id");
                    if (!(id == null || id.isEmpty())) {
                        list.add(id);
                    }
                }
            }
        }
        return list;
    }

    public PromoBanner getGameStartPopup() {
        return this.gameStartPopup;
    }

    public List getInformations() {
        return parseBannerList(this.informations);
    }

    /**
     * Returned as the raw array, without parsing.
     */
    public JSONArray getStartPopups() {
        return this.startPopups;
    }

    public List getMainBanners() {
        return parseProductList(this.mainBanners);
    }

    public List getNewArrivals() {
        return parseDetailList(this.newArrivals);
    }

    /**
     * This and the other over_* getters can return an empty list instead of null; see
     * parseSpecialSearchList.
     */
    public List getOverNewArrivals() {
        return parseSpecialSearchList(this.overNewArrivals);
    }

    public List getOverPreOrders() {
        return parseSpecialSearchList(this.overPreOrders);
    }

    public List getOverRanking() {
        return parseSpecialSearchList(this.overRanking);
    }

    public List getOverReArrivals() {
        return parseSpecialSearchList(this.overReArrivals);
    }

    public List getOverReviews() {
        return parseSpecialSearchList(this.overReviews);
    }

    public List getOverSales() {
        return parseSpecialSearchList(this.overSales);
    }

    public List getOverStaffCoordinates() {
        return parseSpecialSearchList(this.overStaffCoordinates);
    }

    public List getPreOrders() {
        return parseDetailList(this.preOrders);
    }

    public List getRanking() {
        return parseDetailList(this.ranking);
    }

    public List getReArrivals() {
        return parseDetailList(this.reArrivals);
    }

    public List getReviews() {
        return parseReviewList(this.reviews);
    }

    public List getSaleItems() {
        return parseDetailList(this.saleItems);
    }

    public List getSubBanners() {
        return parseProductList(this.subBanners);
    }
}
