/*
 * Builds a parameter map for each endpoint, sends it through request, and turns the JSON response
 * into model objects for an endpoint-specific callback. request is the one exit point: it adds the
 * shared keys (user_id, price_member_groups, preview values) to the map and sends it via ApiClient
 * behind a LoginRetryListener, whose retry flag comes from the last boolean argument. Some member
 * endpoints first read the current user from BrandRegistry and report failure without sending
 * anything when the registry is ready but no usable user exists. Most list parsers skip entries
 * that fail to parse rather than failing the whole call.
 */
package app.api;

import app.common.AppUtils;
import app.common.DateUtils;
import app.common.JsonUtils;
import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.product.AreaStock;
import app.product.BrandInfo;
import app.product.CategoryTree;
import app.product.GameResult;
import app.product.Notice;
import app.product.ProductVariation;
import app.product.PageLink;
import app.product.Product;
import app.product.Product2;
import app.product.ProductInfo;
import app.product.ProductListResult;
import app.product.ProductPricing;
import app.product.PurchaseItem;
import app.product.SelectableItem;
import app.product.SkuStatusResult;
import app.product.StartPopup;

import android.text.TextUtils;

import card.CardBrandList;

import detail.LoadResult;

import http.ApiClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and nested callback interfaces, so it is used without instances.
 */
public abstract class ShopApi {

    /**
     * Sends the coupon check with the caller's token and customer code. couponId is turned into
     * text, so a null id is sent as the string "null". The retry flag is false, so a login failure
     * is not retried.
     */
    public static void canUseShopCoupon(
            String token,
            String customerCode,
            String userId,
            Integer couponId,
            ResponseListener listener
    ) {
        Map<String, String> params = new HashMap<String, String>() {{
            put("token", token);
            put("customer_code", customerCode);
            // request later overwrites this user_id whenever a non-empty app user id is stored.
            put("user_id", userId);
            put("coupon_id", String.valueOf(couponId));
        }};

        requestOrdered("can_use_shop_coupon", params, listener, false);
    }

    /**
     * Builds exactly the same map as canUseShopCoupon; only the endpoint differs.
     */
    public static void useShopCoupon(
            String token,
            String customerCode,
            String userId,
            Integer couponId,
            ResponseListener listener
    ) {
        Map<String, String> params = new HashMap<String, String>() {{
            put("token", token);
            put("customer_code", customerCode);
            put("user_id", userId);
            put("coupon_id", String.valueOf(couponId));
        }};

        requestOrdered("use_shop_coupon", params, listener, false);
    }

    /**
     * Raw result of request. Each call reaches it through LoginRetryListener, which forwards
     * successes as they are and, on failure, may log in again and resend or show the maintenance
     * screen instead of calling onFailure.
     */
    public interface ResponseListener {
        void onFailure(String errorMessage);
        void onSuccess(JSONObject response);
    }

    /**
     * Copies the entries into a LinkedHashMap so request gets a mutable Map<String, Object> while
     * the caller's map stays untouched. The copy keeps the source map's iteration order, and keys
     * that request adds come after those entries.
     */
    public static void requestOrdered(
            String responseKey,
            Map<String, ?> passedArray,
            ResponseListener responseListener,
            boolean useExternalApi
    ) {
        Map<String, Object> orderedArray = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : passedArray.entrySet()) {
            orderedArray.put(entry.getKey(), entry.getValue());
        }

        request(responseKey, orderedArray, responseListener, useExternalApi);
    }

    public static void getMyPage(
            String token,
            String customerCode,
            ResponseListener listener
    ) {
        Map<String, String> params = new HashMap<String, String>() {{
            put("token", token);
            put("customer_code", customerCode);
        }};

        // Passes true, so a failed call may trigger a re-login; LoginRetryListener retries it only
        // because the map carries customer_code.
        requestOrdered("mypage", params, listener, true);
    }

    public static void getCoordinateProductList(
            final List<String> productIds, CoordinateProductCallback callback
    ) {
        Map<String, Object> params = new HashMap<>();

        Map<String, Object> baseParams = new HashMap<String, Object>() {{
            put("product_ids", productIds);
        }};
        params.putAll(baseParams);

        BrandRegistry brandRegistry = BrandRegistry.getInstance();
        // When the registry is ready, the request needs a user with a non-empty id; otherwise the
        // callback fails at once and nothing is sent. When the registry is not ready, the request
        // goes out without customer_code, so a login failure on it cannot be retried.
        if (brandRegistry.getReady()) {
            SelectableItem user = brandRegistry.getCallback();
            if (user != null) {
                String customerCode = user.getId();
                if (!customerCode.isEmpty()) {
                    Map<String, Object> memberParams = new HashMap<String, Object>() {{
                        put("customer_code", customerCode);
                    }};
                    params.putAll(memberParams);
                }
                else {
                    callback.onResult(false, null);
                    return;
                }
            }
            else {
                callback.onResult(false, null);
                return;
            }
        }

        request("get_coordinate_product_list", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Both lists are JSON objects keyed by product id. Either one missing fails the
                // call, but either one empty gives success with an empty map.
                JSONObject productList = response.optJSONObject("product_list");
                if (productList == null) {
                    callback.onResult(false, null);
                    return;
                }

                JSONObject sellingInfoList = response.optJSONObject("selling_info_list");
                if (sellingInfoList == null) {
                    callback.onResult(false, null);
                    return;
                }

                Map<String, ProductPricing> productData = new HashMap<>();
                if (productList.length() > 0 && sellingInfoList.length() > 0) {
                    // Iterates the caller's ids rather than the response keys, so entries that
                    // were not asked for are ignored. An id is kept only when it has a parsable
                    // product with at least one variation and a parsable sku status. Example: ids
                    // [A, B], both in product_list but only A in selling_info_list, give a map
                    // holding only A.
                    for (String productId : productIds) {
                        JSONObject productJson = productList.optJSONObject(productId);
                        if (productJson == null) {
                            continue;
                        }

                        Product2 product = Product2.fromJson(productJson);
                        if (product == null) {
                            continue;
                        }

                        List variations = product.getVariations();
                        if (variations == null || variations.size() == 0) {
                            continue;
                        }

                        JSONObject skuStatusJson = sellingInfoList.optJSONObject(productId);
                        if (skuStatusJson == null) {
                            continue;
                        }

                        SkuStatusResult skuStatus = SkuStatusResult.fromJson(skuStatusJson);
                        if (skuStatus == null) {
                            continue;
                        }

                        ProductPricing productPricing = new ProductPricing(product, skuStatus);
                        productData.put(productId, productPricing);
                    }
                }

                // Success is reported even when no id survived, so an empty map does not mean
                // failure.
                callback.onResult(true, productData);
            }
        }, true);
    }

    public static void getStartPopup(
            final String apiUrl, StartPopupCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("url", apiUrl);
            put("popup_type", "coupon");
        }};

        ShopApi.request("get_start_popup", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray startPopupsJson = response.optJSONArray("start_popups");
                // A response without start_popups counts as success with an empty list, not as a
                // failure.
                if (startPopupsJson == null) {
                    callback.onSuccess(new ArrayList<>());
                    return;
                }

                List<StartPopup> startPopups = StartPopup.parseList(startPopupsJson);
                callback.onSuccess(startPopups);
            }
        }, false);
    }

    public interface StartPopupCallback {
        void onFailure(String errorMessage);
        void onSuccess(List<StartPopup> models);
    }

    /**
     * Looks a product up by JAN code and shares the member checks and the parsing in
     * fetchProductDetail with the id lookup.
     */
    public static void getProductDetailByJan(
            final String jancode,
            ProductDetailCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("jan_code", jancode);
        }};

        fetchProductDetail(params, callback);
    }

    public static void getProductDetailById(
            final String productId,
            final boolean onlyReserve,
            ProductDetailCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("product_id", productId);
            // pv is added only for reserve-only lookups; otherwise the key is absent rather than
            // 0.
            if (onlyReserve) {
                put("pv", 1);
            }
        }};

        fetchProductDetail(params, callback);
    }

    /**
     * Both detail lookups end here. The callback's onFailure carries no message, so a missing
     * user, a transport error and an unparsable response all look the same to the caller. The
     * request is sent with retry on, so a member's login failure may lead to a re-login and
     * resend.
     */
    private static void fetchProductDetail(
            Map<String, Object> params,
            ProductDetailCallback callback
    ) {
        BrandRegistry brandRegistry = BrandRegistry.getInstance();
        if (brandRegistry.getReady()) {
            SelectableItem user = brandRegistry.getCallback();
            if (user != null) {
                String customerCode = user.getId();
                if (!customerCode.isEmpty()) {
                    Map<String, Object> memberParams = new HashMap<String, Object>() {{
                        put("customer_code", customerCode);
                    }};
                    params.putAll(memberParams);
                }
                else {
                    callback.onFailure();
                    return;
                }
            }
            else {
                callback.onFailure();
                return;
            }
        }

        ShopApi.request("get_product_detail", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                // The message is dropped because ProductDetailCallback.onFailure takes none.
                this.fail(null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                LoadResult productModel = LoadResult.fromJson(response);
                if (productModel == null) {
                    this.fail(null);
                    return;
                }

                callback.onSuccess(productModel);
            }

            private void fail(String errorMessage) {
                callback.onFailure();
            }
        }, true);
    }

    public interface ProductDetailCallback {
        void onFailure();
        void onSuccess(LoadResult productModel);
    }

    public static void getProductSearchDisplay(
            SearchDisplayCallback callback
    ) {
        Map<String, Object> params = new HashMap<>();

        ShopApi.request("get_product_search_display", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Each list is built on its own: a missing array leaves that list empty and the
                // call still succeeds. Null or empty words, and entries whose parse returns null,
                // are skipped.
                List<String> wordList = new ArrayList<>();
                JSONArray wordsJson = response.optJSONArray("free_word_list");
                if (wordsJson != null) {
                    for (int i = 0; i < wordsJson.length(); ++i) {
                        String wordStr = JsonUtils.optStringOrNull(wordsJson, i);
                        if (wordStr == null) {
                            continue;
                        }

                        if (wordStr.isEmpty()) {
                            continue;
                        }

                        wordList.add(wordStr);
                    }
                }

                List<BrandInfo> brandList = new ArrayList<>();
                JSONArray brandsJson = response.optJSONArray("brand_list");
                if (brandsJson != null) {
                    for (int i = 0; i < brandsJson.length(); ++i) {
                        BrandInfo brandInfo = BrandInfo.parse(brandsJson.optJSONObject(i));
                        if (brandInfo == null) {
                            continue;
                        }

                        brandList.add(brandInfo);
                    }
                }

                List<CategoryTree> categoryList = new ArrayList<>();
                JSONArray categoriesJson = response.optJSONArray("category_list");
                if (categoriesJson != null) {
                    for (int i = 0; i < categoriesJson.length(); ++i) {
                        CategoryTree categoryInfo = CategoryTree.parse(categoriesJson.optJSONObject(i));
                        if (categoryInfo == null) {
                            continue;
                        }

                        categoryList.add(categoryInfo);
                    }
                }

                callback.onSuccess(wordList, brandList, categoryList);
            }
        }, false);
    }

    public interface SearchDisplayCallback {
        void onFailure(String errorMessage);
        void onSuccess(
                List<String> words,
                List<BrandInfo> brands,
                List<CategoryTree> categories
        );
    }

    public static void getProductList(
            Map<String, Object> searchParams, ProductListCallback callback
    ) {
        // The caller's searchParams map goes straight to request, so it holds the shared keys such
        // as user_id afterwards. success is true exactly when ProductListResult.fromJson returned
        // non-null.
        ShopApi.request("get_product_list", searchParams, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                ProductListResult result = ProductListResult.fromJson(response);
                callback.onResult(result != null, result);
            }
        }, false);
    }

    public interface ProductListCallback {
        void onResult(Boolean success, ProductListResult result);
    }

    public static void getProductOrderHistoryList(
            final List<String> variationIds, OrderHistoryCallback callback
    ) {
        // Each non-empty variation id is sent under its own indexed key
        Map<String, Object> params = new HashMap<String, Object>() {{
            for (int i = 0; i < variationIds.size(); i++) {
                String variationId = variationIds.get(i);
                if (!TextUtils.isEmpty(variationId)) {
                    // The key keeps the original list index, so skipped ids leave gaps: ["a", "",
                    // "c"] sends variation_ids[0]=a and variation_ids[2]=c. Locale.US keeps the
                    // index in ASCII digits.
                    put(String.format(Locale.US, "variation_ids[%d]", i), variationId);
                }
            }
        }};

        ShopApi.request("get_product_order_history_list", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                // Failures here pass an empty list rather than null, so callers can iterate the
                // result without a null check.
                callback.onResult(false, new ArrayList<>());
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray historiesJson = response.optJSONArray("order_history_list");
                if (historiesJson == null) {
                    callback.onResult(false, new ArrayList<>());
                    return;
                }

                List<ProductVariation> histories = new ArrayList<>();
                for (int i = 0; i < historiesJson.length(); ++i) {
                    ProductVariation history = ProductVariation.fromJson(historiesJson.optJSONObject(i));
                    if (history == null) {
                        continue;
                    }

                    histories.add(history);
                }

                callback.onResult(true, histories);
            }
        }, false);
    }

    public interface OrderHistoryCallback {
        void onResult(Boolean success, List<ProductVariation> histories);
    }

    public static void getRecommendProductList(
            final List<String> productIds, RecommendProductCallback callback
    ) {
        final Map<String, Object> params = new HashMap<String, Object>() {{
            put("product_ids", productIds);
        }};

        ShopApi.request("get_recommend_product_list", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray productListJson = response.optJSONArray("product_list");
                if (productListJson == null) {
                    callback.onResult(false, null);
                    return;
                }

                // An empty array is a success with an empty list and is handled before any
                // parsing.
                if (productListJson.length() == 0) {
                    callback.onResult(true, new ArrayList<>());
                    return;
                }

                // Products are first indexed by their own id, so a later duplicate in the response
                // replaces an earlier one.
                Map<String, ProductInfo> productList = new HashMap<>();
                for (int i = 0; i < productListJson.length(); i++) {
                    JSONObject productJson = productListJson.optJSONObject(i);
                    if (productJson == null) {
                        continue;
                    }

                    ProductInfo product = ProductInfo.fromJson(productJson);
                    if (product == null) {
                        continue;
                    }

                    productList.put(product.getProductId(), product);
                }

                List<ProductInfo> models = new ArrayList<>();
                // The result follows the order of the requested ids. Ids the response lacks are
                // dropped, and a repeated requested id appears twice. Example: a request of [B, A,
                // C] with a response holding A and B gives [B, A].
                for (String productId : productIds) {
                    if (!productList.containsKey(productId)) {
                        continue;
                    }

                    models.add(productList.get(productId));
                }

                callback.onResult(true, models);
            }
        }, false);
    }

    /**
     * Sends only the shared keys that request adds. The history is read as a list of products, and
     * null or unparsable entries are skipped.
     */
    public static void getProductViewingHistories(ViewingHistoryCallback callback) {
        ShopApi.request("get_product_viewing_histories", new HashMap<>(), new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, new ArrayList<>());
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray productsJson = response.optJSONArray("product_list");
                if (productsJson == null) {
                    callback.onResult(false, new ArrayList<>());
                    return;
                }

                List<Product> products = new ArrayList<>();
                for (int i = 0, total = productsJson.length(); i < total; ++i) {
                    JSONObject productJson = productsJson.optJSONObject(i);
                    if (productJson == null) {
                        continue;
                    }

                    Product product = Product.fromJson(productJson);
                    if (product == null) {
                        continue;
                    }

                    products.add(product);
                }

                callback.onResult(true, products);
            }
        }, false);
    }

    public interface ViewingHistoryCallback {
        void onResult(Boolean success, List<Product> products);
    }

    public interface CoordinateProductCallback {
        void onResult(Boolean success, Map<String, ProductPricing> productData);
    }

    public interface RecommendProductCallback {
        void onResult(Boolean success, List<ProductInfo> models);
    }

    /**
     * Success and failure share one callback method: a failure passes null, and a success passes
     * whatever CardBrandList.fromJson returns.
     */
    public static void getUserCardBrandList(CardBrandCallback callback) {
        Map<String, Object> params = new HashMap<>();

        ShopApi.request("get_user_card_brand_list", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                CardBrandList brands = CardBrandList.fromJson(response);
                callback.onResult(brands);
            }
        }, false);
    }

    public interface CardBrandCallback {
        void onResult(CardBrandList brands);
    }

    public static void getUserFavoriteProductIds(
            final List<String> variationIds, FavProductIdCallback callback
    ) {
        final Map<String, Object> params = new HashMap<String, Object>() {{
            // variation_ids is sent only for a non-empty list; a null or empty list sends the
            // request without that key.
            if (variationIds != null && !variationIds.isEmpty()) {
                put("variation_ids", variationIds);
            }
        }};

        ShopApi.request("get_user_favproduct", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray favoritesJson = response.optJSONArray("favproduct_list");
                    if (favoritesJson == null) {
                        callback.onResult(false, null);
                        return;
                    }

                    List<String> favIds = new ArrayList<>();
                    for (int i = 0, total = favoritesJson.length(); i < total; ++i) {
                        JSONObject favJson = favoritesJson.optJSONObject(i);
                        if (favJson == null) {
                            continue;
                        }

                        // Each entry wraps its data in a favproduct object. Entries without one,
                        // or without a non-empty variation_id, are skipped.
                        JSONObject json = favJson.optJSONObject("favproduct");
                        if (json == null) {
                            continue;
                        }

                        String variationId = JsonUtils.optStringOrNull(json, "variation_id");
                        if (variationId == null || variationId.isEmpty()) {
                            continue;
                        }

                        favIds.add(variationId);
                    }

                    callback.onResult(true, favIds);
                }
                catch (Exception ex) {
                    callback.onResult(false, null);
                }
            }
        }, false);
    }

    public interface FavProductIdCallback {
        void onResult(Boolean success, List<String> favProductIds);
    }

    public static void getFavProductWithInfo(
            Integer pageNo, Integer count, FavProductInfoCallback callback
    ) {
        final Map<String, Object> params = new HashMap<String, Object>() {{
            put("page_no", pageNo);
            put("count", count);
        }};

        BrandRegistry brandRegistry = BrandRegistry.getInstance();
        // When the registry is ready, the user must exist and have a non-empty name and id. The
        // name is sent as token and the id as customer_code, the same mapping LoginRetryCallback
        // uses. When the registry is not ready, only the paging keys go out. The retry flag is
        // false either way, so there is no re-login.
        if (brandRegistry.getReady()) {
            SelectableItem user = brandRegistry.getCallback();
            if (user == null) {
                callback.onResult(false, null);
                return;
            }

            final String token = user.getName();
            String customerCode = user.getId();

            if (token.isEmpty() || customerCode.isEmpty()) {
                callback.onResult(false, null);
                return;
            }

            Map<String, Object> memberParams = new HashMap<String, Object>() {{
                put("token", token);
                put("customer_code", customerCode);
            }};
            params.putAll(memberParams);
        }

        ShopApi.request("get_user_favproductwithinfo", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray productsJson = response.optJSONArray("favproduct_list");
                if (productsJson == null) {
                    callback.onResult(false, null);
                    return;
                }

                List<Product> products = new ArrayList<>();
                for (int i = 0, total = productsJson.length(); i < total; ++i) {
                    Product product = Product.fromJson(productsJson.optJSONObject(i));
                    if (product == null) {
                        continue;
                    }

                    products.add(product);
                }

                callback.onResult(true, products);
            }
        }, false);
    }

    public interface FavProductInfoCallback {
        void onResult(Boolean success, List<Product> products);
    }

    public static void setFavProduct(
            final String variationId,
            final Boolean isFav,
            FavProductSetCallback callback
    ) {
        // The product id is the first 11 characters of the variation id, so variationId must be at
        // least 11 characters long or substring throws.
        final String productId = variationId.substring(0, 11);

        final Map<String, Object> params = new HashMap<String, Object>() {{
            put("product_id", productId);
            put("variation_id", variationId);
            // isFav is unboxed here, so it must not be null; true sends add and false sends
            // remove.
            put("action", isFav ? "add" : "remove");
        }};

        ShopApi.request("set_user_favproduct", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false);
            }

            // Any response counts as success; the body is not read.
            @Override
            public void onSuccess(JSONObject response) {
                callback.onResult(true);
            }
        }, false);
    }

    public interface FavProductSetCallback {
        void onResult(Boolean success);
    }

    public static void setProductSearchHistory(final ResponseListener listener) {
        final Map<String, Object> params = new HashMap<String, Object>() {{
            // The search name is the current time as formatted by DateUtils.formatDefault, and the
            // caller's listener gets the raw response.
            put("search_name", DateUtils.formatDefault(new Date()));
        }};

        ShopApi.request("set_product_search_history", params, listener, false);
    }

    public static void getUserPurchaseHistory(PurchaseHistoryCallback callback) {
        Map<String, Object> params = new HashMap<>();

        ShopApi.request("get_user_purchase_history", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, new ArrayList<>());
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing purchase_histories array is a failure with an empty list, and null or
                // unparsable entries are skipped.
                JSONArray historiesJson = response.optJSONArray("purchase_histories");
                if (historiesJson == null) {
                    callback.onResult(false, new ArrayList<>());
                    return;
                }

                List<PurchaseItem> histories = new ArrayList<>();
                for (int i = 0; i < historiesJson.length(); ++i) {
                    PurchaseItem history = PurchaseItem.fromJson(historiesJson.optJSONObject(i));
                    if (history == null) {
                        continue;
                    }

                    histories.add(history);
                }

                callback.onResult(true, histories);
            }
        }, false);
    }

    public interface PurchaseHistoryCallback {
        void onResult(Boolean success, List<PurchaseItem> purchases);
    }

    public static void getUserNoticeSetting(NoticeSettingCallback callback) {
        ShopApi.request("get_user_notice_setting", new HashMap<>(), new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject settingsJson = response.optJSONObject("user_notice_setting");
                if (settingsJson == null) {
                    callback.onResult(false, null);
                    return;
                }

                // The map fixes the nine keys reported to the caller; any other keys in the
                // response are ignored.
                Map<String, Boolean> settings = new HashMap<String, Boolean>() {{
                    put("notice", true);
                    put("sale", true);
                    put("new", true);
                    put("preorder", true);
                    put("rearrival", true);
                    put("price_down", true);
                    put("little_stock", true);
                    put("reserve_to_sale_start", true);
                    put("update_coordinate", true);
                }};

                // Each value is recomputed from the response: a key is on only when optInt reads
                // it as 1, so a missing key or 0 gives false. Example: {"sale":1,"new":0} gives
                // sale true, new false and notice false.
                settings.replaceAll((key, defaultValue) -> isEnabled(settingsJson, key, defaultValue));

                callback.onResult(true, settings);
            }

            private static Boolean isEnabled(JSONObject o, String key, Boolean defaultValue) {
                return o.optInt(key) == 1;
            }
        }, false);
    }

    public interface NoticeSettingCallback {
        void onResult(Boolean success, Map<String, Boolean> noticeSettings);
    }

    /**
     * apiKey is sent as notice_type. A missing push_request_list is a failure with null, and
     * otherwise the whole array goes to Notice.parseList.
     */
    public static void getUserPushRequest(String apiKey, final PushRequestCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("notice_type", apiKey);
        }};

        ShopApi.request("get_user_push_request", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onResult(false, null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray noticesJson = response.optJSONArray("push_request_list");
                if (noticesJson == null) {
                    callback.onResult(false, null);
                    return;
                }

                callback.onResult(true, Notice.parseList(noticesJson));
            }
        }, false);
    }

    public interface PushRequestCallback {
        void onResult(Boolean success, List<Notice> models);
    }

    public static void searchShopStock(
            final String variationId,
            final Double latitude,
            final Double longitude,
            ShopStockCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("variation_id", variationId);
            // Coordinates are sent only when both are present. "%f" under Locale.US gives six
            // decimals with a dot, so 35.6812 becomes "35.681200" whatever the device locale.
            if (latitude != null && longitude != null) {
                put("latitude", String.format(Locale.US, "%f", latitude));
                put("longitude", String.format(Locale.US, "%f", longitude));
            }
        }};

        ShopApi.request("search_shop_stock", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response without shop_stock_area_list goes to onFailure with a fixed message,
                // while an empty array is a success with no areas.
                JSONArray areasJson = response.optJSONArray("shop_stock_area_list");
                if (areasJson == null) {
                    this.fail("店舗在庫検索に失敗しました。");
                    return;
                }

                List<AreaStock> areas = new ArrayList<>();
                for (int i = 0; i < areasJson.length(); ++i) {
                    JSONObject areaJson = areasJson.optJSONObject(i);
                    if (areaJson == null) {
                        continue;
                    }

                    AreaStock model = AreaStock.fromJson(areaJson);
                    if (model == null) {
                        continue;
                    }

                    areas.add(model);
                }

                callback.onSuccess(areas);
            }

            private void fail(String errorMessage) {
                callback.onFailure(errorMessage);
            }
        }, false);
    }

    public interface ShopStockCallback {
        void onFailure(String errorMessage);
        void onSuccess(List<AreaStock> areas);
    }

    /**
     * Resolves a path to a PageLink. A response that PageLink.parse cannot read fails with a fixed
     * message instead of the server's text.
     */
    public static void getBannerPathInfo(
            final String path, BannerPathCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("url", path);
        }};

        ShopApi.request("get_banner_path_info", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                PageLink pageLink = PageLink.parse(response);
                if (pageLink == null) {
                    callback.onFailure("失敗しました。");
                    return;
                }

                callback.onSuccess(pageLink);
            }
        }, false);
    }

    public interface BannerPathCallback {
        void onFailure(String errorMessage);
        void onSuccess(PageLink link);
    }

    /**
     * Adds several notice types in one call. deletePushRequest removes one type wrapped in a list,
     * so both calls send notice_type as a list.
     */
    public static void addPushRequest(
            String productId,
            String variationId,
            final List<String> types,
            BooleanResultCallback callback
    ) {
        ShopApi.setPushRequest(productId, variationId, types, "add", callback);
    }

    public static void deletePushRequest(
            String productId,
            String variationId,
            String apiKey,
            BooleanResultCallback callback
    ) {
        List<String> notices = ObjectLists.asList(apiKey);
        ShopApi.setPushRequest(productId, variationId, notices, "delete", callback);
    }

    /**
     * noticeTypes goes under notice_type as one value, and action is add or delete as chosen by
     * the two public wrappers. Any response counts as success.
     */
    private static void setPushRequest(
            final String productId,
            final String variationId,
            final List noticeTypes,
            final String action,
            final BooleanResultCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("product_id", productId);
            put("variation_id", variationId);
            put("notice_type", noticeTypes);
            put("action", action);
        }};

        ShopApi.request("set_user_push_request", params, new ResponseListener() {
            @Override
            public void onFailure(String message) {
                callback.onResult(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                callback.onResult(true);
            }
        }, false);
    }

    public static void setNoticeSetting(
            final String apiKey,
            final Boolean isOn,
            NoticeSettingSaveCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            // The setting name itself is the key, so one call changes one setting: ("sale", false)
            // sends {"sale": "0"}, which getUserNoticeSetting reads back as off. isOn is unboxed,
            // so it must not be null.
            put(apiKey, isOn ? "1" : "0");
        }};

        ShopApi.request("set_user_notice_setting", params, new ResponseListener() {
            @Override
            public void onFailure(String message) {
                callback.onResult(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                callback.onResult(true);
            }
        }, false);
    }

    public interface NoticeSettingSaveCallback {
        void onResult(Boolean success);
    }

    /**
     * brandName is sent as brand_id, and the callback only reports whether the request succeeded.
     */
    public static void setMainCardBrand(
            final String brandName, BrandCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("brand_id", brandName);
        }};

        ShopApi.request("set_user_main_card_brand", params, new ResponseListener() {
            @Override
            public void onFailure(String message) {
                callback.onResult(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                callback.onResult(true);
            }
        }, false);
    }

    /**
     * Shared by the push-request add and delete calls.
     */
    public interface BooleanResultCallback {
        void onResult(Boolean success);
    }

    public interface BrandCallback {
        void onResult(Boolean success);
    }

    public static void setStageUpPopup(
            final String stage, StageUpPopupCallback callback
    ) {
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("brand_id", stage);
        }};

        // Any response counts as success; the body is not read.
        ShopApi.request("set_user_stage_up_popup", params, new ResponseListener() {
            @Override
            public void onFailure(String message) {
                callback.onResult(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                callback.onResult(true);
            }
        }, false);
    }

    public interface StageUpPopupCallback {
        void onResult(Boolean success);
    }

    public static void startGame(GameStartCallback callback) {
        Map<String, Object> params = new HashMap<>();

        String deviceToken = BrandRegistry.getInstance().getLastMessage();
        // device_token is added only when the registry's getLastMessage value is non-null and
        // non-empty; otherwise the game starts without it.
        if (deviceToken != null) {
            if (!deviceToken.isEmpty()) {
                Map<String, Object> gameParams = new HashMap<String, Object>() {{
                    put("device_token", deviceToken);
                }};
                params.putAll(gameParams);
            }
        }

        ShopApi.request("game_start", params, new ResponseListener() {
            @Override
            public void onFailure(String errorMessage) {
                callback.onFailure(errorMessage);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A response that GameResult.parse cannot read is a failure with a fixed message.
                GameResult game = GameResult.parse(response);
                if (game == null) {
                    callback.onFailure("ゲームに失敗しました。");
                    return;
                }

                callback.onSuccess(game);
            }
        }, false);
    }

    public interface GameStartCallback {
        void onFailure(String errorMessage);
        void onSuccess(GameResult entry);
    }

    /**
     * Every endpoint ends here. The caller's map is changed in place and then kept by the
     * LoginRetryListener, so keys added here, and later by a re-login, stay in it for a resend.
     * useExternalApi is passed on only as the listener's retry flag; it does not change the
     * ApiClient call.
     */
    @SuppressWarnings("unchecked")
    public static void request(
            String responseKey,
            Map<String, Object> passedArray,
            ResponseListener callbacks,
            boolean useExternalApi
    ) {
        String userId = AppPrefs.getAppUserId();
        // A non-empty stored app user id overwrites any user_id the caller put in, as the coupon
        // calls do.
        if (userId != null && !userId.isEmpty()) {
            passedArray.put("user_id", userId);
        }

        List<String> priceMemberGroups = BrandRegistry.getInstance().getEntries();
        // price_member_groups is sent as a list and left out when the registry has no entries.
        if (!priceMemberGroups.isEmpty()) {
            passedArray.put("price_member_groups", priceMemberGroups);
        }

        // Preview keys are added only while AppUtils.isFeatureEnabled() is true. preview_datetime
        // also needs a stored preview date whose formatted text is non-empty.
        if (AppUtils.isFeatureEnabled()) {
            passedArray.put("preview_mode", "1");

            Date previewDate = AppPrefs.getPreviewDatetime();
            String previewDatetime = previewDate == null ? null : DateUtils.formatDefault(previewDate);
            if (previewDatetime != null && !previewDatetime.isEmpty()) {
                passedArray.put("preview_datetime", previewDatetime);
            }
        }

        // The listener is built with the same map and endpoint that are sent, which is what lets
        // it resend after a re-login.
        ApiClient.Callback listener = new LoginRetryListener(callbacks, useExternalApi, passedArray, responseKey);
        ApiClient.request(responseKey, passedArray, listener);
    }
}
