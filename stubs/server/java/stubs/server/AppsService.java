package stubs.server;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the apps API, the server behind ShopApi and http.ApiClient (urlForApps).
 *
 * Wire format: GET {urlForApps}/{key}?{params}, with the apps Basic credentials
 * (basicUserForApps / basicPasswordForApps). Parameters are those of BaseHttpClient.buildQueryString:
 * key=value, lists as key[]=value, indexed keys key[0]=value as the app writes them. Every call
 * carries the app user (user_id) once it has one. The reply is one JSON object: the key's data on
 * success, or {"error": "message"} when the call is refused (http.ApiClient hands that message to
 * onFailure; a refusal of a call that carries customer_code makes ShopApi log in again and repeat
 * it). Without the Basic credentials: 401; an unknown key: 404.
 *
 * Maintenance: while the setting msrc.maintenance (system property, else the environment variable
 * MSRC_MAINTENANCE) holds a page (HTML), every key answers {"error": "メンテナンス中です。",
 * "maintenance": page}; http.ApiClient keeps the page, and the app shows its maintenance screen.
 * Unset or empty (the default): off.
 *
 * One public method per key, named as the key ("/" written as "_": faans/coordinate/detail is
 * faans_coordinate_detail), taking the StubRequest and returning the reply object.
 */
public class AppsService extends StubService {

    AppsService(StubData data) {
        super(data);
    }

    @Override
    StubResponse handle(StubRequest request) throws Exception {
        if (request.path.equals("/html/bazaarvoice")) {
            return reviewsPage(request.param("bv_product_id"));
        }
        if (!hasBasic(request, "apps_basic_user", "apps_basic_password")) {
            return StubResponse.status(401, "Unauthorized").header("WWW-Authenticate", "Basic realm=\"apps\"");
        }
        String maintenance = System.getProperty("msrc.maintenance", System.getenv("MSRC_MAINTENANCE"));
        if (maintenance != null && !maintenance.isEmpty()) {
            return StubResponse.json(new JSONObject().put("error", "メンテナンス中です。").put("maintenance", maintenance));
        }
        String key = request.path.startsWith("/") ? request.path.substring(1) : request.path;
        Method method = handler(key.replace('/', '_'));
        if (method == null) {
            return StubResponse.status(404, "unknown key: " + key);
        }
        try {
            return StubResponse.json(invoke(method, request));
        } catch (Refusal refusal) {
            return StubResponse.json(new JSONObject().put("error", refusal.getMessage()));
        }
    }

    // ---- helpers for the handlers ----

    static String now(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /** The app user named by user_id; refused when there is none. */
    JSONObject appUser(StubRequest request) throws Refusal {
        JSONObject user = data.existingAppUser(userId(request));
        if (user == null) {
            throw new Refusal("ユーザーが見つかりません。");
        }
        return user;
    }

    static Integer userId(StubRequest request) {
        try {
            String value = request.param("user_id");
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The member of a call that carries customer_code and token: the token must be one that the
     * member login gave to that customer. Refused otherwise.
     */
    JSONObject member(StubRequest request) throws Refusal {
        String customerCode = request.param("customer_code");
        String owner = data.customerForToken(request.param("token"));
        if (customerCode == null || owner == null || !owner.equals(customerCode)) {
            throw new Refusal("認証に失敗しました。再度ログインしてください。");
        }
        return data.memberByCode(customerCode);
    }

    /** A seed product as the app's product lists read it (app.product.Product). */
    JSONObject productSummary(JSONObject product) throws JSONException {
        JSONObject brand = data.brand(product.optString("brand_id"));
        JSONArray colorCodes = new JSONArray();
        JSONArray variations = new JSONArray();
        boolean inStock = false;
        JSONArray colors = product.optJSONArray("colors");
        for (int c = 0; c < colors.length(); c++) {
            JSONObject color = colors.optJSONObject(c);
            colorCodes.put(color.optString("color_code"));
            JSONArray sizes = color.optJSONArray("sizes");
            for (int s = 0; s < sizes.length(); s++) {
                variations.put(sizes.optJSONObject(s).optString("variation_id"));
                inStock |= sizes.optJSONObject(s).optInt("stock") > 0;
            }
        }
        int price = product.isNull("sale_price") ? product.optInt("price") : product.optInt("sale_price");
        return new JSONObject()
                .put("product_id", product.optString("product_id"))
                .put("pvw_display_suppress", 0)
                .put("product_name", product.optString("product_name"))
                .put("brd_name", brand == null ? "" : brand.optString("brand_name"))
                .put("brd_sub_name", brand == null ? "" : brand.optString("brand_sub_name"))
                .put("image_url", StubServers.baseUrl() + "/cdn/product/" + product.optString("product_id") + ".png")
                .put("prv_color_codes", colorCodes)
                .put("prv_color_code", colorCodes.optString(0))
                .put("variations", variations)
                .put("product_in_stock", inStock)
                .put("slp_sell_start_date", product.optString("sell_start_date"))
                .put("slp_sell_price", price)
                .put("slp_discount_rate", product.isNull("sale_price") ? 0
                        : Math.round(100f - 100f * product.optInt("sale_price") / product.optInt("price")));
    }

    /**
     * The favourite brands of the app user, {brand_id, notice} each: its member's once logged in,
     * else its own.
     */
    JSONArray favoriteBrands(JSONObject user) throws JSONException {
        JSONObject member = data.memberByCode(user.optString("customer_code", null));
        JSONObject holder = member != null ? member : user;
        if (!holder.has("favorite_brands")) {
            holder.put("favorite_brands", new JSONArray());
        }
        return holder.getJSONArray("favorite_brands");
    }

    static List<String> brandIds(JSONArray favorites) {
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < favorites.length(); i++) {
            ids.add(favorites.optJSONObject(i).optString("brand_id"));
        }
        return ids;
    }

    /** The favourites as get_user_favbrand lists them: {"favbrand": {brand_id, brand_name, notice}}. */
    JSONObject favbrandList(JSONArray favorites) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject favorite = favorites.optJSONObject(i);
            JSONObject brand = data.brand(favorite.optString("brand_id"));
            list.put(new JSONObject().put("favbrand", new JSONObject()
                    .put("brand_id", favorite.optString("brand_id"))
                    .put("brand_name", brand == null ? "" : brand.optString("brand_name"))
                    .put("notice", favorite.optInt("notice"))));
        }
        return new JSONObject().put("favbrand_list", list);
    }

    // ---- keys ----

    // ---- product detail (J15) ----

    /**
     * GET {urlForApps}/html/bazaarvoice?bv_product_id={id}: the reviews page that ReviewsActivity
     * shows in its web view (no Basic credentials: a web view sends none), the seed reviews of
     * that review product id.
     */
    StubResponse reviewsPage(String reviewProductId) {
        StringBuilder body = new StringBuilder("<h1>レビュー</h1>");
        JSONArray reviews = data.list("reviews");
        int count = 0;
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject review = reviews.optJSONObject(i);
            if (review.optString("ProductId").equals(reviewProductId)) {
                count++;
                body.append("<div class=\"review\"><h2>").append(Xml.escape(review.optString("Title"))).append(" (")
                        .append(review.optInt("Rating")).append("/5)</h2><p>").append(Xml.escape(review.optString("ReviewText")))
                        .append("</p><p>").append(Xml.escape(review.optString("UserNickname"))).append("</p></div>");
            }
        }
        if (count == 0) {
            body.append("<p>この商品のレビューはまだありません。</p>");
        }
        return StubResponse.html("レビュー", body.toString());
    }

    /** The seed colour of that code: {color_code, color_name ...}, or null. */
    JSONObject color(String colorCode) {
        JSONArray colors = data.list("colors");
        for (int i = 0; i < colors.length(); i++) {
            if (colors.optJSONObject(i).optString("color_code").equals(colorCode)) {
                return colors.optJSONObject(i);
            }
        }
        return null;
    }

    /** Items in stock of the variation in one shop (seed "shops" stock), 0 when none. */
    static int shopStock(JSONObject shop, String variationId) {
        JSONObject stock = shop.optJSONObject("stock");
        return stock == null ? 0 : stock.optInt(variationId, 0);
    }

    /**
     * A seed product as get_product_detail gives it: the product (Product2.fromJson) with its
     * colours and sizes, and the SKU status (SkuStatusResult.fromJson) with the stock of each size,
     * the points, and the other products the member bought (customer.histories); is_sale when a
     * shop has it, hold_request_enabled when such a shop takes holds, and the texts of the brand's
     * shop-stock pause (pause_param, resume_param) while it lasts; max_quantity is the number of
     * staff coordinates from which the detail's coordinate tab shows its filters (setting
     * staff_coordinate_threshold; ProductDetailStaffCoordinateLayout.setItem's typicalNumber).
     * Each size carries the product's measurements of that size (seed "measurements": size ->
     * {prv_kyoui, prv_ki_take ...}, the keys ProductVariant reads) and its measure_text.
     */
    JSONObject productDetail(JSONObject product, JSONObject member) throws JSONException {
        String productId = product.optString("product_id");
        String base = StubServers.baseUrl() + "/cdn/product/";
        JSONObject brand = data.brand(product.optString("brand_id"));
        int price = product.optInt("price");
        int sellPrice = product.isNull("sale_price") ? price : product.optInt("sale_price");
        JSONArray colors = new JSONArray();
        JSONArray skus = new JSONArray();
        JSONArray seedColors = product.optJSONArray("colors");
        for (int c = 0; c < seedColors.length(); c++) {
            JSONObject seedColor = seedColors.optJSONObject(c);
            JSONObject colorMaster = color(seedColor.optString("color_code"));
            JSONArray sizes = new JSONArray();
            JSONArray seedSizes = seedColor.optJSONArray("sizes");
            for (int s = 0; s < seedSizes.length(); s++) {
                JSONObject seedSize = seedSizes.optJSONObject(s);
                String variationId = seedSize.optString("variation_id");
                boolean holdAccept = false;
                JSONArray shops = data.list("shops");
                for (int i = 0; i < shops.length(); i++) {
                    holdAccept |= shops.optJSONObject(i).optBoolean("hold_accept") && shopStock(shops.optJSONObject(i), variationId) > 0;
                }
                JSONObject measurements = product.has("measurements") ? product.getJSONObject("measurements").optJSONObject(seedSize.optString("size")) : null;
                JSONObject size = measurements == null ? new JSONObject() : new JSONObject(measurements.toString());
                sizes.put(size
                        .put("variation_id", variationId)
                        .put("size_code", seedSize.optString("size"))
                        .put("size_name", seedSize.optString("size"))
                        .put("base_price", price)
                        .put("sell_price", sellPrice)
                        .put("discount_rate", Math.round(100f - 100f * sellPrice / price))
                        .put("sell_start_date", seedSize.optString("sell_start_date", product.optString("sell_start_date")))
                        .put("sell_end_date", product.optString("sell_end_date", "2099-12-31 23:59:59"))
                        .put("prv_material", product.optString("material", null))
                        .put("prv_country_origin", product.optString("origin", null))
                        .put("prv_measure_text", product.optString("measure_text", null))
                        .put("pvd_hold_accept_flg", holdAccept));
                skus.put(new JSONObject()
                        .put("variationId", variationId)
                        .put("slpId", variationId)
                        .put("stock", String.valueOf(seedSize.optInt("stock")))
                        .put("basicPrice", String.valueOf(price))
                        .put("salePrice", product.isNull("sale_price") ? "" : String.valueOf(sellPrice)));
            }
            colors.put(new JSONObject()
                    .put("color_code", seedColor.optString("color_code"))
                    .put("color_name", colorMaster == null ? seedColor.optString("color_code") : colorMaster.optString("color_name"))
                    .put("image_url", base + productId + "_" + seedColor.optString("color_code") + ".png")
                    .put("model_height", product.optString("model_height", null))
                    .put("model_wear_size", product.optString("model_wear_size", null))
                    .put("size_list", sizes));
        }
        JSONArray detailImages = new JSONArray();
        for (int i = 1; i <= product.optInt("detail_images"); i++) {
            detailImages.put(new JSONObject().put("image_url", base + productId + "_d" + i + ".png"));
        }
        JSONArray movies = new JSONArray();
        if (product.has("movie_id")) {
            movies.put(new JSONObject().put("movie_id", product.optString("movie_id"))
                    .put("height", product.optString("model_height", "")).put("size", product.optString("model_wear_size", "")));
        }
        JSONObject productJson = new JSONObject()
                .put("product_id", productId)
                .put("product_name", product.optString("product_name"))
                .put("ams_product_id", productId)
                .put("comment", product.optString("comment", null))
                .put("brand", new JSONObject().put("brand_id", product.optString("brand_id"))
                        .put("brand_name", brand == null ? "" : brand.optString("brand_name")))
                .put("pvw_display_suppress", "0")
                .put("main_image", new JSONObject().put("image_url", base + productId + ".png")
                        .put("model_height", product.optString("model_height", null))
                        .put("model_wear_size", product.optString("model_wear_size", null)))
                .put("variation_list", colors)
                .put("detail_image_list", detailImages)
                .put("movie_infos", movies)
                .put("category", new JSONObject().put("dcy_id", product.optString("category_id")));
        int enrolled = 0;
        JSONArray members = data.list("members");
        for (int i = 0; i < members.length(); i++) {
            for (String variationId : StubData.strings(members.optJSONObject(i).optJSONArray("favorite_variations"))) {
                enrolled += variationId.startsWith(productId) ? 1 : 0;
            }
        }
        JSONArray orderItems = new JSONArray();
        for (String variationId : StubData.strings(member == null ? null : member.optJSONArray("purchased_variations"))) {
            orderItems.put(new JSONObject().put("variationId", variationId));
        }
        JSONObject skuStatus = new JSONObject()
                .put("item", new JSONObject().put("productId", productId)
                        .put("favoriteEnrollment", String.valueOf(enrolled))
                        .put("variations", new JSONObject().put("sku", skus)))
                .put("getPoint", String.valueOf(sellPrice / 100))
                .put("customer", new JSONObject().put("histories", new JSONObject().put("orderItem", orderItems)));
        boolean inShops = false;
        boolean holdRequest = false;
        JSONArray shops = data.list("shops");
        for (int i = 0; i < shops.length(); i++) {
            for (int c = 0; c < seedColors.length(); c++) {
                JSONArray seedSizes = seedColors.optJSONObject(c).optJSONArray("sizes");
                for (int s = 0; s < seedSizes.length(); s++) {
                    boolean stocked = shopStock(shops.optJSONObject(i), seedSizes.optJSONObject(s).optString("variation_id")) > 0;
                    inShops |= stocked;
                    holdRequest |= stocked && shops.optJSONObject(i).optBoolean("hold_accept");
                }
            }
        }
        JSONObject reply = new JSONObject().put("product", productJson).put("sku_status", skuStatus)
                .put("is_sale", inShops).put("hold_request_enabled", holdRequest)
                .put("max_quantity", Integer.parseInt(data.setting("staff_coordinate_threshold")));
        JSONObject pause = brand == null ? null : brand.optJSONObject("shop_stock_pause");
        String now = now(0);
        if (pause != null && now.compareTo(pause.optString("from")) >= 0 && now.compareTo(pause.optString("to")) <= 0) {
            reply.put("pause_param", pause.optString("pause")).put("resume_param", pause.optString("resume"));
        }
        return reply;
    }

    /**
     * get_product_detail {product_id [, pv=1] | jan_code [, customer_code]}: the product detail.
     * By jan_code, pending_code is the scanned size's variation id. With pv=1 the view is kept in
     * the app user's viewed_products (latest first).
     */
    public JSONObject get_product_detail(StubRequest request) throws Exception {
        JSONObject product = data.product(request.param("product_id"));
        String pendingCode = null;
        String janCode = request.param("jan_code");
        JSONArray products = data.list("products");
        for (int i = 0; janCode != null && product == null && i < products.length(); i++) {
            JSONArray colors = products.optJSONObject(i).optJSONArray("colors");
            for (int c = 0; c < colors.length(); c++) {
                JSONArray sizes = colors.optJSONObject(c).optJSONArray("sizes");
                for (int s = 0; s < sizes.length(); s++) {
                    if (janCode.equals(sizes.optJSONObject(s).optString("jan_code"))) {
                        product = products.optJSONObject(i);
                        pendingCode = sizes.optJSONObject(s).optString("variation_id");
                    }
                }
            }
        }
        if (product == null) {
            throw new Refusal("商品が見つかりません。");
        }
        JSONObject user = data.existingAppUser(userId(request));
        if ("1".equals(request.param("pv")) && user != null) {
            JSONArray viewed = data.userList(user, "viewed_products");
            for (int i = viewed.length() - 1; i >= 0; i--) {
                if (viewed.optString(i).equals(product.optString("product_id"))) {
                    viewed.remove(i);
                }
            }
            JSONArray latestFirst = new JSONArray().put(product.optString("product_id"));
            for (int i = 0; i < viewed.length(); i++) {
                latestFirst.put(viewed.optString(i));
            }
            while (viewed.length() > 0) {
                viewed.remove(0);
            }
            for (int i = 0; i < latestFirst.length(); i++) {
                viewed.put(latestFirst.optString(i));
            }
        }
        JSONObject member = data.memberByCode(request.param("customer_code"));
        return productDetail(product, member).put("pending_code", pendingCode);
    }

    /**
     * get_product_order_history_list {variation_ids[i]}: the variations bought before, as
     * ProductVariation.fromJson reads them; unknown ids are left out.
     */
    public JSONObject get_product_order_history_list(StubRequest request) throws Exception {
        JSONArray list = new JSONArray();
        for (String variationId : request.params("variation_ids")) {
            JSONObject[] variation = data.variation(variationId);
            if (variation == null) {
                continue;
            }
            JSONObject color = color(variation[1].optString("color_code"));
            String productId = variation[0].optString("product_id");
            list.put(new JSONObject()
                    .put("product_id", productId)
                    .put("variation_id", variationId)
                    .put("ams_product_id", productId)
                    .put("pvw_view_product_name", variation[0].optString("product_name"))
                    .put("prv_color_code", variation[1].optString("color_code"))
                    .put("vcb_name", color == null ? "" : color.optString("color_name"))
                    .put("prv_size_code", variation[2].optString("size"))
                    .put("vca_name", variation[2].optString("size"))
                    .put("image_url", StubServers.baseUrl() + "/cdn/product/" + productId + "_" + variation[1].optString("color_code") + ".png"));
        }
        return new JSONObject().put("order_history_list", list);
    }

    /**
     * get_recommend_product_list {product_ids[]}: the products asked for, as ProductInfo.fromJson
     * reads them (unknown ids left out).
     */
    public JSONObject get_recommend_product_list(StubRequest request) throws Exception {
        JSONArray list = new JSONArray();
        for (String productId : request.params("product_ids")) {
            JSONObject product = data.product(productId);
            if (product == null) {
                continue;
            }
            JSONObject summary = productSummary(product);
            list.put(summary.put("ams_product_id", productId)
                    .put("pvw_view_product_name", product.optString("product_name"))
                    .put("brd_id", product.optString("brand_id")));
        }
        return new JSONObject().put("product_list", list);
    }

    /**
     * search_shop_stock {variation_id [, latitude, longitude]}: the shops holding the variation
     * (seed "shops"), grouped by area; with a position each shop carries its distance in km and
     * the shops come nearest first. A variation that no shop carries gives an empty list.
     */
    public JSONObject search_shop_stock(StubRequest request) throws Exception {
        String variationId = request.param("variation_id");
        if (data.variation(variationId) == null) {
            throw new Refusal("商品が見つかりません。");
        }
        String latitude = request.param("latitude");
        String longitude = request.param("longitude");
        List<JSONObject> shops = new java.util.ArrayList<>();
        JSONArray seedShops = data.list("shops");
        for (int i = 0; i < seedShops.length(); i++) {
            JSONObject shop = seedShops.optJSONObject(i);
            if (!shop.optJSONObject("stock").has(variationId)) {
                continue;
            }
            JSONArray address = shop.optJSONArray("address");
            JSONObject entry = new JSONObject()
                    .put("shop_id", shop.optString("shop_id"))
                    .put("shop_name", shop.optString("shop_name"))
                    .put("shop_hours", shop.optString("shop_hours"))
                    .put("shop_hold_accept_flg", shop.optBoolean("hold_accept"))
                    .put("shop_zip", shop.optString("zip"))
                    .put("shop_address1", address.optString(0))
                    .put("shop_address2", address.optString(1))
                    .put("shop_address3", address.optString(2))
                    .put("shop_address4", address.optString(3))
                    .put("shop_tel", shop.optString("tel"))
                    .put("latitude", shop.optDouble("latitude"))
                    .put("longitude", shop.optDouble("longitude"))
                    .put("variation_id", variationId)
                    .put("stock", shopStock(shop, variationId))
                    .put("area_code", shop.optString("area_code"))
                    .put("area_name", shop.optString("area_name"));
            if (latitude != null && longitude != null) {
                double lat1 = Math.toRadians(Double.parseDouble(latitude));
                double lat2 = Math.toRadians(shop.optDouble("latitude"));
                double dLon = Math.toRadians(shop.optDouble("longitude") - Double.parseDouble(longitude));
                double km = 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
                entry.put("distance", Math.round(km * 10) / 10.0);
            }
            shops.add(entry);
        }
        if (latitude != null && longitude != null) {
            shops.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        }
        JSONArray areas = new JSONArray();
        java.util.Map<String, JSONObject> byArea = new java.util.LinkedHashMap<>();
        for (JSONObject shop : shops) {
            String areaCode = (String) shop.remove("area_code");
            String areaName = (String) shop.remove("area_name");
            JSONObject area = byArea.get(areaCode);
            if (area == null) {
                area = new JSONObject().put("area_code", areaCode).put("area_name", areaName).put("shop_stock_list", new JSONArray());
                byArea.put(areaCode, area);
                areas.put(area);
            }
            area.getJSONArray("shop_stock_list").put(shop);
        }
        return new JSONObject().put("shop_stock_area_list", areas);
    }

    /**
     * get_banner_path_info {url}: what an EC page URL shows in the app (PageLink.parse):
     * /ap/item/i/m/{code} the product of that code ("M" + 10 digits, or the 10 digits as the web
     * store's item pages give them), /ap/staffcoordinate/i/{id} a coordinate, /staff/i?uid={id} a
     * staff, /ap/item/list?brand_id&category_id a product list, any other URL the browser.
     */
    public JSONObject get_banner_path_info(StubRequest request) throws Exception {
        String url = request.param("url");
        if (url == null || url.isEmpty()) {
            throw new Refusal("URLが指定されていません。");
        }
        java.net.URI uri = java.net.URI.create(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        // the EC pages of the stub servers sit under /ec (webUrlForEc, urlWebStore)
        if (path.startsWith("/ec/")) {
            path = path.substring("/ec".length());
        }
        java.util.Map<String, String> query = new java.util.HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            query.put(StubRequest.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : StubRequest.decode(pair.substring(eq + 1)));
        }
        JSONObject link = new JSONObject().put("url", url);
        String itemCode = path.startsWith("/ap/item/i/m/") ? path.substring("/ap/item/i/m/".length()) : "";
        itemCode = data.product(itemCode) != null ? itemCode : "M" + itemCode;
        if (data.product(itemCode) != null) {
            link.put("page_type", "product_detail").put("product_id", itemCode);
        } else if (path.startsWith("/ap/staffcoordinate/i/")) {
            link.put("page_type", "coordinate_detail").put("coordinate_id", path.substring("/ap/staffcoordinate/i/".length()));
        } else if (path.equals("/staff/i") && query.containsKey("uid")) {
            link.put("page_type", "staff_detail").put("staff_id", query.get("uid"));
        } else if (path.startsWith("/ap/item/list")) {
            link.put("page_type", "product_list").put("brand_id", query.get("brand_id")).put("category_id", query.get("category_id"));
        } else {
            link.put("page_type", "browser");
        }
        return link;
    }

    /**
     * user_login: the app user (user_id, reused when use_saved=1 and known, else a new one); with
     * login_id, ext_customer_code and pointcard_no also the member, whose codes must match the
     * member data. Hands out the apps session token and the masters; for a member also its
     * preview_user flag and the stage-ups it has not seen (stage_up_list), and the app user's last
     * roulette play (game_last_played), and the home top as get_top_display gives it (top_info).
     */
    public JSONObject user_login(StubRequest request) throws Exception {
        Integer userId = "1".equals(request.param("use_saved")) ? userId(request) : null;
        JSONObject user = data.appUser(userId);
        String loginId = request.param("login_id");
        if (loginId != null) {
            JSONObject member = data.member(loginId);
            if (member == null
                    || !member.optString("ext_customer_code").equals(request.param("ext_customer_code"))
                    || !member.optString("pointcard_no").equals(request.param("pointcard_no"))) {
                throw new Refusal("会員情報が一致しません。");
            }
            user.put("customer_code", member.optString("customer_code"));
        }
        int firstLogin = user.optInt("first_login");
        user.put("first_login", 0);
        JSONObject loggedIn = data.memberByCode(user.optString("customer_code", null));

        return new JSONObject()
                .put("api", new JSONObject()
                        .put("token", java.util.UUID.randomUUID().toString().replace("-", ""))
                        .put("expiration_date", now(24L * 3600 * 1000)))
                .put("user", new JSONObject()
                        .put("user_id", user.optInt("user_id"))
                        .put("first_login", firstLogin)
                        .put("preview_user", loggedIn == null ? 0 : loggedIn.optInt("preview_user"))
                        .put("app_icon_badge", unreadNotices(user).length())
                        .put("uuid", user.optString("uuid")))
                .put("category_master", categories())
                .put("color_master", data.list("colors"))
                .put("stage_up_list", loggedIn == null ? new JSONArray() : stageUps(loggedIn))
                .put("game_last_played", gameLastPlayed(data.userList(user, "game_plays")))
                .put("top_info", topDisplay(user, null, "0"));
    }

    /** The seed categories as trees: [{"category": {category_id, category_name}, "child_list": [...]}]. */
    JSONArray categories() throws JSONException {
        JSONArray categories = new JSONArray();
        JSONArray seedCategories = data.list("categories");
        for (int i = 0; i < seedCategories.length(); i++) {
            JSONObject category = seedCategories.optJSONObject(i);
            JSONArray children = new JSONArray();
            JSONArray seedChildren = category.optJSONArray("children");
            for (int j = 0; seedChildren != null && j < seedChildren.length(); j++) {
                children.put(new JSONObject().put("category", categoryJson(seedChildren.optJSONObject(j))));
            }
            categories.put(new JSONObject().put("category", categoryJson(category)).put("child_list", children));
        }
        return categories;
    }

    private static JSONObject categoryJson(JSONObject category) throws JSONException {
        return new JSONObject()
                .put("category_id", category.optString("category_id"))
                .put("category_name", category.optString("category_name"));
    }

    /**
     * The notices the app user may see (members-only ones once it is a member), with "opened" and
     * the products they are about (product_id_list, the notice detail's product-list button).
     */
    JSONArray notices(JSONObject user) throws JSONException {
        return notices(user, now(0));
    }

    /**
     * The same, of those sent by the time given ("yyyy-MM-dd HH:mm:ss"): a notice whose send_date
     * is later is not out yet.
     */
    JSONArray notices(JSONObject user, String until) throws JSONException {
        boolean isMember = user.has("customer_code");
        Set<String> read = data.readNotices(user.optInt("user_id"));
        JSONArray result = new JSONArray();
        JSONArray seedNotices = data.list("notices");
        for (int i = 0; i < seedNotices.length(); i++) {
            JSONObject notice = seedNotices.optJSONObject(i);
            if (notice.optBoolean("members_only") && !isMember || notice.optString("send_date").compareTo(until) > 0) {
                continue;
            }
            result.put(new JSONObject()
                    .put("notice_id", notice.optString("notice_id"))
                    .put("notice_type", notice.optString("notice_type"))
                    .put("message", notice.optString("message"))
                    .put("display_from", notice.optString("send_date"))
                    .put("product_id_list", notice.optJSONArray("product_ids"))
                    .put("opened", read.contains(notice.optString("notice_id")) ? 1 : 0));
        }
        return result;
    }

    private JSONArray unreadNotices(JSONObject user) throws JSONException {
        JSONArray all = notices(user);
        JSONArray unread = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("opened") == 0) {
                unread.put(all.optJSONObject(i));
            }
        }
        return unread;
    }

    /**
     * get_notice_list [preview_mode=1, preview_datetime]: the app user's notices; set_notice_read
     * changes their "opened". A preview user (preview_user of its member) sees the notices sent by
     * its preview_datetime ("yyyy/MM/dd HH:mm:ss"), scheduled ones included.
     */
    public JSONObject get_notice_list(StubRequest request) throws Exception {
        JSONObject user = appUser(request);
        JSONObject member = data.memberByCode(user.optString("customer_code", null));
        String preview = request.param("preview_datetime");
        if (member != null && member.optInt("preview_user") == 1 && "1".equals(request.param("preview_mode")) && preview != null) {
            return new JSONObject().put("notice_list", notices(user, preview.replace('/', '-')));
        }
        return new JSONObject().put("notice_list", notices(user));
    }

    /** set_notice_read {notice_ids[]}: marks the notices read for the app user. */
    public JSONObject set_notice_read(StubRequest request) throws Exception {
        JSONObject user = appUser(request);
        List<String> ids = request.params("notice_ids");
        data.readNotices(user.optInt("user_id")).addAll(ids);
        return new JSONObject().put("notice_ids", new JSONArray(ids));
    }

    /**
     * get_push_utm_params {notice_id, sended}: the analytics parameters of an opened push; for an
     * unknown notice need_event_send is 0.
     */
    public JSONObject get_push_utm_params(StubRequest request) throws Exception {
        String noticeId = request.param("notice_id");
        JSONArray seedNotices = data.list("notices");
        for (int i = 0; i < seedNotices.length(); i++) {
            JSONObject notice = seedNotices.optJSONObject(i);
            if (notice.optString("notice_id").equals(noticeId)) {
                return new JSONObject().put("need_event_send", 1).put("params", new JSONObject()
                        .put("utm_source", "push")
                        .put("utm_medium", "app")
                        .put("utm_campaign", notice.optString("notice_type") + "_" + noticeId)
                        .put("sended", request.param("sended", "")));
            }
        }
        return new JSONObject().put("need_event_send", 0);
    }

    /**
     * get_top_display {brand_id, favorite_only, update_date}: the top page. When update_date is the
     * date of the current data, only needs_update=false comes back. The product sections hold the
     * products of the brand asked for, or of the favourite brands with favorite_only=1, or all; the
     * products marked outlet only without favorite_only (the outlet top's request), never else:
     * new_arrival (new_arrival ones), sale_item (those with a sale_price) and ranking (in the order
     * of the seed's ranking). main_banner_list / sub_banner_list are the seed banners of that
     * place, brand_news_list the "brand" ones of the brands shown; category_list the category
     * trees; review the reviewed products shown; information_list, start_popup_list and
     * game_start_popup (the first of "game_popups") as the seed holds them.
     */
    public JSONObject get_top_display(StubRequest request) throws Exception {
        String updateDate = data.setting("update_date");
        if (updateDate.equals(request.param("update_date"))) {
            return new JSONObject().put("needs_update", false);
        }
        return topDisplay(data.existingAppUser(userId(request)), request.param("brand_id"), request.param("favorite_only"));
    }

    /** The top page of get_top_display for the app user (or none), brand_id and favorite_only given. */
    JSONObject topDisplay(JSONObject user, String brandId, String favoriteOnlyParam) throws Exception {
        String updateDate = data.setting("update_date");
        JSONArray favorites = user == null ? new JSONArray() : favoriteBrands(user);
        List<String> favoriteIds = brandIds(favorites);
        boolean favoriteOnly = "1".equals(favoriteOnlyParam);
        // the outlet top asks without favorite_only (TopDisplayParams.build())
        boolean outletTop = favoriteOnlyParam == null;

        List<String> shown = new java.util.ArrayList<>();
        JSONArray newArrivals = new JSONArray();
        JSONArray saleItems = new JSONArray();
        JSONArray products = data.list("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            String productBrand = product.optString("brand_id");
            if (brandId != null && !brandId.equals(productBrand) || favoriteOnly && !favoriteIds.contains(productBrand)
                    || outletTop != product.optBoolean("outlet")) {
                continue;
            }
            shown.add(product.optString("product_id"));
            if (product.optBoolean("new_arrival")) {
                newArrivals.put(productSummary(product));
            }
            if (!product.isNull("sale_price")) {
                saleItems.put(productSummary(product));
            }
        }
        JSONArray ranking = new JSONArray();
        for (String productId : StubData.strings(data.list("ranking"))) {
            if (shown.contains(productId)) {
                ranking.put(productSummary(data.product(productId)));
            }
        }
        JSONArray brandNews = new JSONArray();
        JSONArray seedBrandNews = banners("brand");
        for (int i = 0; i < seedBrandNews.length(); i++) {
            String newsBrand = seedBrandNews.optJSONObject(i).optString("brand_id");
            if ((brandId == null || brandId.equals(newsBrand)) && (!favoriteOnly || favoriteIds.contains(newsBrand))) {
                brandNews.put(seedBrandNews.optJSONObject(i));
            }
        }
        JSONObject gamePopup = data.list("game_popups").optJSONObject(0);
        if (gamePopup != null) {
            gamePopup = new JSONObject(gamePopup.toString()).put("image_url", cdn("popup/game.png"));
        }
        return new JSONObject()
                .put("needs_update", true)
                .put("update_date", updateDate)
                .put("favbrand_list", favorites)
                .put("category_list", categories())
                .put("main_banner_list", banners("main"))
                .put("sub_banner_list", banners("sub"))
                .put("brand_news_list", brandNews)
                .put("new_arrival", newArrivals)
                .put("sale_item", saleItems)
                .put("review", reviews(shown))
                .put("ranking", ranking)
                .put("information_list", data.list("informations"))
                .put("start_popup_list", startPopups())
                .put("game_start_popup", gamePopup);
    }

    static String cdn(String path) {
        return StubServers.baseUrl() + "/cdn/" + path;
    }

    /** The seed banners of a place (main, sub: the top page; brand: brand news), with their image URL. */
    JSONArray banners(String place) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray banners = data.list("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = new JSONObject(banners.optJSONObject(i).toString());
            banner.put("bnri_image_app_url", cdn("banner/" + banner.optString("bnri_id") + ".png"));
            if (place.equals(banner.remove("place"))) {
                result.put(banner);
            }
        }
        return result;
    }

    /**
     * The reviewed products among those shown, as the top page's review carousel reads them: the
     * seed reviews (ProductId = variation id + "01") counted per product, 4 stars and up as high
     * ratings, the first review's title and text.
     */
    JSONArray reviews(List<String> shown) throws JSONException {
        java.util.Map<String, JSONObject> byProduct = new java.util.LinkedHashMap<>();
        JSONArray seedReviews = data.list("reviews");
        for (int i = 0; i < seedReviews.length(); i++) {
            JSONObject review = seedReviews.optJSONObject(i);
            String variationId = review.optString("ProductId").replaceAll("01$", "");
            JSONObject[] variation = data.variation(variationId);
            if (variation == null || !shown.contains(variation[0].optString("product_id"))) {
                continue;
            }
            String productId = variation[0].optString("product_id");
            JSONObject entry = byProduct.get(productId);
            if (entry == null) {
                entry = new JSONObject()
                        .put("product_id", productId)
                        .put("ams_product_id", productId)
                        .put("product_name", variation[0].optString("product_name"))
                        .put("image_url", cdn("product/" + productId + ".png"))
                        .put("review_title", review.optString("Title"))
                        .put("review_text", review.optString("ReviewText"))
                        .put("review_count", 0)
                        .put("review_high_rating_count", 0);
                byProduct.put(productId, entry);
            }
            entry.put("review_count", entry.optInt("review_count") + 1);
            if (review.optInt("Rating") >= 4) {
                entry.put("review_high_rating_count", entry.optInt("review_high_rating_count") + 1);
            }
        }
        return new JSONArray(byProduct.values());
    }

    /**
     * The home's start popups and their coupon follow-ups: the seed start popups without a page
     * url (those with one belong to that page, get_start_popup), with image URLs.
     */
    JSONArray startPopups() throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray popups = data.list("start_popups");
        for (int i = 0; i < popups.length(); i++) {
            if (popups.optJSONObject(i).has("url")) {
                continue;
            }
            JSONObject popup = new JSONObject(popups.optJSONObject(i).toString());
            popup.put("image1", cdn("popup/" + popup.optString("start_popup_id") + ".png"));
            result.put(popup);
        }
        return result;
    }

    /** get_banner_rc_display: the latest topics, all the top page's banners (main and sub). */
    public JSONObject get_banner_rc_display(StubRequest request) throws Exception {
        return new JSONObject()
                .put("main_banner_list", banners("main"))
                .put("sub_banner_list", banners("sub"));
    }

    /**
     * get_banner_brand_display {favorite_only, iid}: the brand news banners grouped per brand, in
     * the seed's brand order: of the brand iid, or of the app user's favourite brands with
     * favorite_only=1, or of all brands. [{brand_id, banner_list}]
     */
    public JSONObject get_banner_brand_display(StubRequest request) throws Exception {
        String iid = request.param("iid");
        boolean favoriteOnly = "1".equals(request.param("favorite_only"));
        List<String> favoriteIds = favoriteOnly ? brandIds(favoriteBrands(appUser(request))) : null;
        JSONArray news = banners("brand");
        JSONArray result = new JSONArray();
        JSONArray brands = data.list("brands");
        for (int b = 0; b < brands.length(); b++) {
            String brandId = brands.optJSONObject(b).optString("brand_id");
            if (iid != null && !iid.equals(brandId) || favoriteIds != null && !favoriteIds.contains(brandId)) {
                continue;
            }
            JSONArray bannerList = new JSONArray();
            for (int i = 0; i < news.length(); i++) {
                if (brandId.equals(news.optJSONObject(i).optString("brand_id"))) {
                    bannerList.put(news.optJSONObject(i));
                }
            }
            if (bannerList.length() > 0) {
                result.put(new JSONObject().put("brand_id", brandId).put("banner_list", bannerList));
            }
        }
        return new JSONObject().put("brand_news_list", result);
    }

    /** get_brand_image_url_list: one image per seed brand for the login screen, {brand_id, image_url}. */
    public JSONObject get_brand_image_url_list(StubRequest request) throws Exception {
        JSONArray images = new JSONArray();
        JSONArray brands = data.list("brands");
        for (int i = 0; i < brands.length(); i++) {
            String brandId = brands.optJSONObject(i).optString("brand_id");
            images.put(new JSONObject().put("brand_id", brandId)
                    .put("image_url", StubServers.baseUrl() + "/cdn/brand/" + brandId + ".png"));
        }
        return new JSONObject().put("brand_image_url_list", images);
    }

    /**
     * get_user_favbrand: the favourite brands of the app user (its member's once logged in) with
     * their names and notice flags; add_user_favbrand, remove_user_favbrand and set_user_favbrand
     * answer the same list.
     */
    public JSONObject get_user_favbrand(StubRequest request) throws Exception {
        return favbrandList(favoriteBrands(appUser(request)));
    }

    /** add_user_favbrand {brand_id}: adds a known brand to the favourites, its notice on. */
    public JSONObject add_user_favbrand(StubRequest request) throws Exception {
        String brandId = request.param("brand_id");
        if (data.brand(brandId) == null) {
            throw new Refusal("ブランドが見つかりません。");
        }
        JSONArray favorites = favoriteBrands(appUser(request));
        if (!brandIds(favorites).contains(brandId)) {
            favorites.put(new JSONObject().put("brand_id", brandId).put("notice", 1));
        }
        return favbrandList(favorites);
    }

    /** remove_user_favbrand {brand_id}: removes the brand from the favourites. */
    public JSONObject remove_user_favbrand(StubRequest request) throws Exception {
        String brandId = request.param("brand_id");
        JSONArray favorites = favoriteBrands(appUser(request));
        for (int i = favorites.length() - 1; i >= 0; i--) {
            if (favorites.optJSONObject(i).optString("brand_id").equals(brandId)) {
                favorites.remove(i);
            }
        }
        return favbrandList(favorites);
    }

    /**
     * set_user_favbrand {brand_id[i], notice[i]}: the favourites become exactly these known brands
     * with their notice flags ("1" on); no keys empty them.
     */
    public JSONObject set_user_favbrand(StubRequest request) throws Exception {
        List<String> brandIds = request.params("brand_id");
        List<String> notices = request.params("notice");
        JSONArray favorites = favoriteBrands(appUser(request));
        JSONArray replaced = new JSONArray();
        for (int i = 0; i < brandIds.size(); i++) {
            if (data.brand(brandIds.get(i)) == null) {
                throw new Refusal("ブランドが見つかりません。");
            }
            replaced.put(new JSONObject().put("brand_id", brandIds.get(i))
                    .put("notice", i < notices.size() && "1".equals(notices.get(i)) ? 1 : 0));
        }
        while (favorites.length() > 0) {
            favorites.remove(0);
        }
        for (int i = 0; i < replaced.length(); i++) {
            favorites.put(replaced.get(i));
        }
        return favbrandList(favorites);
    }

    // ---- coordinates and staff (faans/*) ----
    // A faans call carries its parameters as one JSON text in "params"; the reply is
    // {"body": "<JSON text>"}, the body holding "coordinates" (app.snap.Snap, with "next_cursor"
    // while another page follows) or "members" (app.snap.Member). Pages count from 1 (0 is the
    // first page too).

    static JSONObject faansParams(StubRequest request) throws JSONException {
        return new JSONObject(request.param("params", "{}"));
    }

    static JSONObject faansReply(JSONObject body) throws JSONException {
        return new JSONObject().put("body", body.toString());
    }

    /** The image URLs of the CDN stand-in, url plus one url_<size> per size. */
    static JSONObject imageSet(String path, int... sizes) throws JSONException {
        JSONObject image = new JSONObject().put("url", StubServers.baseUrl() + "/cdn/" + path + ".png");
        for (int size : sizes) {
            image.put("url_" + size, StubServers.baseUrl() + "/cdn/" + path + "_" + size + ".png");
        }
        return image;
    }

    JSONObject staffJson(JSONObject staff) throws JSONException {
        String account = staff.optString("instagram_account");
        JSONArray options = new JSONArray()
                .put(profileOption("color_type", "パーソナルカラー", staff.optString("color"),
                        new String[] { "spring", "イエベ スプリング", "autumn", "イエベ オータム", "summer", "ブルべ サマー", "winter", "ブルべ ウィンター" }))
                .put(profileOption("style_type", "骨格タイプ", staff.optString("frame"),
                        new String[] { "straight", "ストレート", "wave", "ウェーブ", "natural", "ナチュラル" }));
        JSONObject profile = staff.optJSONObject("profile");
        for (java.util.Iterator<String> keys = profile == null ? java.util.Collections.emptyIterator() : profile.keys(); keys.hasNext(); ) {
            String key = keys.next();
            options.put(profileOption(key, key, profile.optString(key), new String[] { profile.optString(key), profile.optString(key) }));
        }
        return new JSONObject()
                .put("id", staff.optString("staff_id"))
                .put("nick_name", staff.optString("name"))
                .put("height", staff.optInt("height"))
                .put("image", imageSet("staff/" + staff.optString("staff_id"), 640, 200, 120, 80, 32))
                .put("sns_links", new JSONObject()
                        .put("instagram_account", account)
                        .put("instagram_url", "https://www.instagram.com/" + account + "/"))
                .put("shop", new JSONObject()
                        .put("name", staff.optString("shop_name"))
                        .put("business", new JSONObject().put("code", staff.optString("brand_id"))))
                .put("profile_options", options);
    }

    private static JSONObject profileOption(String apiKey, String name, String value, String[] labels) throws JSONException {
        JSONArray selections = new JSONArray();
        for (int i = 0; i < labels.length; i += 2) {
            if (labels[i].equals(value)) {
                selections.put(new JSONObject().put("api_key", value).put("name", labels[i + 1]));
            }
        }
        return new JSONObject().put("api_key", apiKey).put("name", name).put("input_format", 1)
                .put("profile_option_selections", selections);
    }

    JSONObject coordinateJson(JSONObject coordinate) throws JSONException {
        String id = coordinate.optString("coordinate_id");
        JSONObject staff = staffOf(coordinate);
        JSONArray items = new JSONArray();
        for (String variationId : StubData.strings(coordinate.optJSONArray("variation_ids"))) {
            JSONObject[] worn = data.variation(variationId);
            JSONObject product = worn[0];
            JSONObject color = worn[1];
            JSONObject size = worn[2];
            String productId = product.optString("product_id");
            items.put(new JSONObject()
                    .put("product_id", productId)
                    .put("variation_id", variationId)
                    .put("category_code", product.optString("category_id"))
                    .put("color_code", color.optString("color_code"))
                    .put("size_code", size.optString("size"))
                    .put("image", imageSet("product/" + productId, 500, 215, 125)));
        }
        return new JSONObject()
                .put("id", id)
                .put("content", coordinate.optString("comment"))
                .put("height", staff.optInt("height"))
                .put("published_at", coordinate.optString("published_date"))
                .put("image", imageSet("coordinate/" + id, 1000, 500, 320, 276, 215, 138, 125, 70))
                .put("sub_images", new JSONArray().put(imageSet("coordinate/" + id + "-2", 1000, 500, 320, 276, 215, 138, 125, 70)))
                .put("shop", new JSONObject()
                        .put("name", staff.optString("shop_name"))
                        .put("business", new JSONObject().put("code", staff.optString("brand_id"))))
                .put("member", new JSONObject()
                        .put("id", staff.optString("staff_id"))
                        .put("nick_name", staff.optString("name"))
                        .put("image", imageSet("staff/" + staff.optString("staff_id"), 640, 200, 120, 80, 32)))
                .put("coordinate_items", items);
    }

    JSONObject staffOf(JSONObject coordinate) {
        return find("staff", "staff_id", coordinate.optString("staff_id"));
    }

    JSONObject find(String list, String key, String value) {
        JSONArray entries = data.list(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.optJSONObject(i).optString(key).equals(value)) {
                return entries.optJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the staff passes the brand and height filters of the params. */
    static boolean staffMatches(JSONObject staff, JSONObject params) {
        int height = staff.optInt("height");
        return (!params.has("brand_id") || params.optString("brand_id").equals(staff.optString("brand_id")))
                && (!params.has("from_height") || height >= params.optInt("from_height"))
                && (!params.has("to_height") || height <= params.optInt("to_height"));
    }

    /** The ids of the products the coordinate wears: those of its seed variation_ids (colour and size worn). */
    List<String> wornProductIds(JSONObject coordinate) {
        List<String> ids = new java.util.ArrayList<>();
        for (String variationId : StubData.strings(coordinate.optJSONArray("variation_ids"))) {
            ids.add(data.variation(variationId)[0].optString("product_id"));
        }
        return ids;
    }

    /** Whether one of the coordinate's products is of the category or of one of its children. */
    boolean inCategory(JSONObject coordinate, String categoryId) {
        List<String> accepted = new java.util.ArrayList<>(java.util.Collections.singletonList(categoryId));
        JSONArray categories = data.list("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject parent = categories.optJSONObject(i);
            JSONArray children = parent.optJSONArray("children");
            for (int j = 0; parent.optString("category_id").equals(categoryId) && j < children.length(); j++) {
                accepted.add(children.optJSONObject(j).optString("category_id"));
            }
        }
        for (String productId : wornProductIds(coordinate)) {
            if (accepted.contains(data.product(productId).optString("category_id"))) {
                return true;
            }
        }
        return false;
    }

    /** One page (pageno, pagesize; all when no pagesize) of the list. */
    static <T> List<T> page(List<T> all, JSONObject params) {
        int size = params.optInt("pagesize", all.size());
        int from = Math.max(params.optInt("pageno", 1), 1) - 1;
        return all.subList(Math.min(from * size, all.size()), Math.min(from * size + size, all.size()));
    }

    /**
     * faans/coordinate: the coordinates of coordinate_ids, or those passing the filters brand_id,
     * from/to_height (of the staff), category_id, frame, color (the staff's texture and season),
     * from/to_published_date (days), staff_id and product_id (coordinates wearing it: the
     * product detail's staff-coordinate tab); sorted by sort_type (view count, else newest
     * first) and paged.
     */
    public JSONObject faans_coordinate(StubRequest request) throws Exception {
        JSONObject params = faansParams(request);
        List<String> ids = params.has("coordinate_ids") ? StubData.strings(params.optJSONArray("coordinate_ids")) : null;
        List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray coordinates = data.list("coordinates");
        for (int i = 0; i < coordinates.length(); i++) {
            JSONObject coordinate = coordinates.optJSONObject(i);
            JSONObject staff = staffOf(coordinate);
            String day = coordinate.optString("published_date").substring(0, 10);
            if (ids != null ? ids.contains(coordinate.optString("coordinate_id"))
                    : staffMatches(staff, params)
                    && (!params.has("category_id") || inCategory(coordinate, params.optString("category_id")))
                    && (!params.has("frame") || params.optString("frame").equals(staff.optString("frame")))
                    && (!params.has("color") || params.optString("color").equals(staff.optString("color")))
                    && (!params.has("from_published_date") || day.compareTo(params.optString("from_published_date").substring(0, 10)) >= 0)
                    && (!params.has("to_published_date") || day.compareTo(params.optString("to_published_date").substring(0, 10)) <= 0)
                    && (!params.has("staff_id") || params.optString("staff_id").equals(coordinate.optString("staff_id")))
                    && (!params.has("product_id") || wornProductIds(coordinate).contains(params.optString("product_id")))) {
                found.add(coordinate);
            }
        }
        if (params.optString("sort_type").endsWith("view_count")) {
            found.sort((a, b) -> b.optInt("view_count") - a.optInt("view_count"));
        } else {
            found.sort((a, b) -> b.optString("published_date").compareTo(a.optString("published_date")));
        }
        List<JSONObject> page = page(found, params);
        JSONArray list = new JSONArray();
        for (JSONObject coordinate : page) {
            list.put(coordinateJson(coordinate));
        }
        JSONObject body = new JSONObject().put("coordinates", list);
        if (!page.isEmpty() && found.indexOf(page.get(page.size() - 1)) < found.size() - 1) {
            body.put("next_cursor", String.valueOf(Math.max(params.optInt("pageno", 1), 1) + 1));
        }
        return faansReply(body);
    }

    /** faans/coordinate/detail {coordinate_id}: that coordinate alone (none when unknown). */
    public JSONObject faans_coordinate_detail(StubRequest request) throws Exception {
        JSONObject coordinate = find("coordinates", "coordinate_id", faansParams(request).optString("coordinate_id"));
        JSONArray list = new JSONArray();
        if (coordinate != null) {
            list.put(coordinateJson(coordinate));
        }
        return faansReply(new JSONObject().put("coordinates", list));
    }

    /**
     * faans/staff/list: the staff of staff_ids, or those passing brand_id and from/to_height;
     * sorted by sort_type (the view count of their coordinates, else their newest coordinate
     * first) and paged.
     */
    public JSONObject faans_staff_list(StubRequest request) throws Exception {
        JSONObject params = faansParams(request);
        List<String> ids = params.has("staff_ids") ? StubData.strings(params.optJSONArray("staff_ids")) : null;
        List<JSONObject> found = new java.util.ArrayList<>();
        java.util.Map<String, Integer> views = new java.util.HashMap<>();
        java.util.Map<String, String> newest = new java.util.HashMap<>();
        JSONArray coordinates = data.list("coordinates");
        for (int i = 0; i < coordinates.length(); i++) {
            JSONObject coordinate = coordinates.optJSONObject(i);
            String staffId = coordinate.optString("staff_id");
            views.merge(staffId, coordinate.optInt("view_count"), Integer::sum);
            newest.merge(staffId, coordinate.optString("published_date"), (a, b) -> a.compareTo(b) > 0 ? a : b);
        }
        JSONArray staffList = data.list("staff");
        for (int i = 0; i < staffList.length(); i++) {
            JSONObject staff = staffList.optJSONObject(i);
            if (ids != null ? ids.contains(staff.optString("staff_id")) : staffMatches(staff, params)) {
                found.add(staff);
            }
        }
        if (params.optString("sort_type").endsWith("view_count")) {
            found.sort((a, b) -> views.getOrDefault(b.optString("staff_id"), 0) - views.getOrDefault(a.optString("staff_id"), 0));
        } else {
            found.sort((a, b) -> newest.getOrDefault(b.optString("staff_id"), "").compareTo(newest.getOrDefault(a.optString("staff_id"), "")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject staff : page(found, params)) {
            list.put(staffJson(staff));
        }
        return faansReply(new JSONObject().put("members", list));
    }

    /** faans/staff/detail {staff_id}: that staff member alone (none when unknown). */
    public JSONObject faans_staff_detail(StubRequest request) throws Exception {
        JSONObject staff = find("staff", "staff_id", faansParams(request).optString("staff_id"));
        JSONArray list = new JSONArray();
        if (staff != null) {
            list.put(staffJson(staff));
        }
        return faansReply(new JSONObject().put("members", list));
    }

    /**
     * get_coordinate_product_list {product_ids[], customer_code}: the known products of a
     * coordinate as get_product_detail gives them, product_list {id: product} and
     * selling_info_list {id: sku status}.
     */
    public JSONObject get_coordinate_product_list(StubRequest request) throws Exception {
        JSONObject member = data.memberByCode(request.param("customer_code"));
        JSONObject products = new JSONObject();
        JSONObject sellingInfos = new JSONObject();
        for (String productId : request.params("product_ids")) {
            JSONObject product = data.product(productId);
            if (product != null) {
                JSONObject detail = productDetail(product, member);
                products.put(productId, detail.getJSONObject("product"));
                sellingInfos.put(productId, detail.getJSONObject("sku_status"));
            }
        }
        return new JSONObject().put("product_list", products).put("selling_info_list", sellingInfos);
    }

    /**
     * get_user_favproductwithinfo {page_no, count [, token, customer_code]}: one page (from 1) of
     * the favourite variations, newest first, as product-list entries with the variation's
     * variation_id, colour, size and stock. A call for a member needs its token.
     */
    public JSONObject get_user_favproductwithinfo(StubRequest request) throws Exception {
        JSONObject user = appUser(request);
        if (request.param("customer_code") != null) {
            member(request);
        }
        List<String> ids = StubData.strings(data.userList(user, "favorite_variations"));
        int count = request.intParam("count", 96);
        int from = Math.min((Math.max(request.intParam("page_no", 1), 1) - 1) * count, ids.size());
        JSONArray list = new JSONArray();
        for (String variationId : ids.subList(from, Math.min(from + count, ids.size()))) {
            JSONObject[] variation = data.variation(variationId);
            JSONObject color = color(variation[1].optString("color_code"));
            list.put(productSummary(variation[0])
                    .put("variation_id", variationId)
                    .put("prv_color_code", variation[1].optString("color_code"))
                    .put("color_name", color == null ? "" : color.optString("color_name"))
                    .put("size_name", variation[2].optString("size"))
                    .put("variation_in_stock", variation[2].optInt("stock") > 0));
        }
        return new JSONObject().put("favproduct_list", list);
    }

    // ---- favourite coordinates and staff (of the app user, its member's once logged in) ----

    JSONObject favcoordinateList(JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : StubData.strings(ids)) {
            list.put(new JSONObject().put("favcoordinate", new JSONObject().put("coordinate_id", id)));
        }
        return new JSONObject().put("favcoordinate_list", list);
    }

    /** Adds (newest first) or removes the id in the list, as action "add" / "remove" says. */
    static void setFavorite(JSONArray ids, String id, String action) throws Exception {
        for (int i = ids.length() - 1; i >= 0; i--) {
            if (ids.optString(i).equals(id)) {
                ids.remove(i);
            }
        }
        if ("add".equals(action)) {
            List<String> rest = StubData.strings(ids);
            while (ids.length() > 0) {
                ids.remove(0);
            }
            ids.put(id);
            for (String other : rest) {
                ids.put(other);
            }
        } else if (!"remove".equals(action)) {
            throw new Refusal("不正なパラメータです。");
        }
    }

    /** get_user_favcoordinate: the favourite coordinate ids, {"favcoordinate": {coordinate_id}} each. */
    public JSONObject get_user_favcoordinate(StubRequest request) throws Exception {
        return favcoordinateList(data.userList(appUser(request), "favorite_coordinates"));
    }

    /** set_user_favcoordinate {coordinate_id, action}: adds or removes a known coordinate. */
    public JSONObject set_user_favcoordinate(StubRequest request) throws Exception {
        String id = request.param("coordinate_id");
        if (find("coordinates", "coordinate_id", id) == null) {
            throw new Refusal("コーディネートが見つかりません。");
        }
        JSONArray ids = data.userList(appUser(request), "favorite_coordinates");
        setFavorite(ids, id, request.param("action"));
        return favcoordinateList(ids);
    }

    /** get_user_favstaff: the followed staff ids as favstaff_id_list. */
    public JSONObject get_user_favstaff(StubRequest request) throws Exception {
        return new JSONObject().put("favstaff_id_list", data.userList(appUser(request), "favorite_staff"));
    }

    /** set_user_favstaff {staff_id, action}: follows or unfollows a known staff member. */
    public JSONObject set_user_favstaff(StubRequest request) throws Exception {
        String id = request.param("staff_id");
        if (find("staff", "staff_id", id) == null) {
            throw new Refusal("スタッフが見つかりません。");
        }
        JSONArray ids = data.userList(appUser(request), "favorite_staff");
        setFavorite(ids, id, request.param("action"));
        return new JSONObject().put("favstaff_id_list", ids);
    }

    // ---- search form and product lists ----

    /**
     * get_product_search_display: the search form's choices: free_word_list (the app user's last
     * free words, newest first), brand_list [{brand_id, brand_name}] and category_list (trees).
     */
    public JSONObject get_product_search_display(StubRequest request) throws Exception {
        JSONArray brands = new JSONArray();
        JSONArray seedBrands = data.list("brands");
        for (int i = 0; i < seedBrands.length(); i++) {
            JSONObject brand = seedBrands.optJSONObject(i);
            brands.put(new JSONObject().put("brand_id", brand.optString("brand_id")).put("brand_name", brand.optString("brand_name")));
        }
        return new JSONObject()
                .put("free_word_list", data.userList(appUser(request), "free_words"))
                .put("brand_list", brands)
                .put("category_list", categories());
    }

    /** set_product_search_history {search_name}: adds the search to the app user's history. */
    public JSONObject set_product_search_history(StubRequest request) throws Exception {
        String name = request.param("search_name");
        if (name == null || name.isEmpty()) {
            throw new Refusal("検索条件の保存に失敗しました。");
        }
        data.userList(appUser(request), "search_history").put(name);
        return new JSONObject().put("search_name", name);
    }

    /**
     * get_product_list: the seed products that pass every filter of the params, sorted, one page
     * of them (from, size). Filters: free_words (all words in the name or brand), brands[i],
     * category (a parent: its own and its children's products), sub_category, price_start /
     * price_end (the selling price), discount_rate_start, not_outlet / usual / sale / outlet,
     * in_stock ("" or 0: only products with stock), vcbgs[i] (a colour of the product),
     * top_view_all (newarrival, rearrival, preorder, sale, ranking: the products marked new_arrival,
     * re_arrival, pre_order, with a sale price, ranked), product_ids[i], bnri_id (the banner's
     * product, brand or category; with cmd_detail_line_no the filters of that campaign section),
     * notice_id / start_popup_id (the products of the notice / start popup), url (the filters in the
     * query of a list URL, its brand_id and category_id as brands and category), favorite=true or 1
     * (the favourite brands' products). sort: one of the
     * sort sheet's values. brand_id_list / category_id_list: the brands and categories of all
     * the products found.
     */
    public JSONObject get_product_list(StubRequest request) throws Exception {
        java.util.Map<String, List<String>> params = new java.util.LinkedHashMap<>(request.allParams());
        String url = request.param("url");
        if (url != null && url.contains("?")) {
            for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String name = StubRequest.decode(pair.substring(0, eq));
                    params.computeIfAbsent(name.equals("brand_id") ? "brands" : name.equals("category_id") ? "category" : name, k -> new java.util.ArrayList<>())
                            .add(StubRequest.decode(pair.substring(eq + 1)));
                }
            }
        }
        JSONObject banner = find("banners", "bnri_id", first(params, "bnri_id"));
        if (banner != null) {
            for (String key : new String[] {"product_id", "brand_id", "category_id"}) {
                if (banner.has(key)) {
                    params.put(key.equals("product_id") ? "product_ids" : key.equals("brand_id") ? "brands" : "category",
                            java.util.Collections.singletonList(banner.optString(key)));
                }
            }
            JSONArray sections = banner.optJSONObject("campaign") == null ? null
                    : banner.optJSONObject("campaign").optJSONArray("details");
            for (int i = 0; sections != null && i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                if (section.optString("cmd_detail_line_no").equals(first(params, "cmd_detail_line_no"))) {
                    JSONObject filters = section.optJSONObject("filters");
                    for (java.util.Iterator<String> keys = filters.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, java.util.Collections.singletonList(filters.optString(key)));
                    }
                }
            }
        }
        for (String[] source : new String[][] {{"notices", "notice_id"}, {"start_popups", "start_popup_id"}}) {
            String sourceId = first(params, source[1]);
            if (sourceId != null) {
                JSONObject entry = find(source[0], source[1], sourceId);
                List<String> ids = entry == null ? new java.util.ArrayList<>() : StubData.strings(entry.optJSONArray("product_ids"));
                params.put("product_ids", ids.isEmpty() ? java.util.Collections.singletonList("-") : ids);
            }
        }
        String freeWords = first(params, "free_words");
        if (freeWords != null && !freeWords.trim().isEmpty()) {
            JSONArray words = data.userList(appUser(request), "free_words");
            List<String> recent = StubData.strings(words);
            recent.remove(freeWords.trim());
            recent.add(0, freeWords.trim());
            while (words.length() > 0) {
                words.remove(0);
            }
            for (String word : recent.subList(0, Math.min(5, recent.size()))) {
                words.put(word);
            }
        }

        if ("true".equals(first(params, "favorite")) || "1".equals(first(params, "favorite"))) {
            List<String> favorites = brandIds(favoriteBrands(appUser(request)));
            params.put("brands", favorites.isEmpty() ? java.util.Collections.singletonList("-") : favorites);
        }
        List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray products = data.list("products");
        for (int i = 0; i < products.length(); i++) {
            if (productMatches(products.optJSONObject(i), params)) {
                found.add(products.optJSONObject(i));
            }
        }
        String sort = first(params, "sort");
        if (sort == null && "ranking".equals(first(params, "top_view_all"))) {
            sort = "sales_count_daily_desc";
        }
        if (sort != null) {
            found.sort(productOrder(sort));
        }
        JSONArray brandIds = new JSONArray();
        JSONArray categoryIds = new JSONArray();
        for (JSONObject product : found) {
            if (!StubData.strings(brandIds).contains(product.optString("brand_id"))) {
                brandIds.put(product.optString("brand_id"));
            }
            if (!StubData.strings(categoryIds).contains(product.optString("category_id"))) {
                categoryIds.put(product.optString("category_id"));
            }
        }
        int from = Math.max(0, request.intParam("from", 0));
        int size = Math.max(0, request.intParam("size", 96));
        JSONArray page = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.put(productSummary(found.get(i)));
        }
        return new JSONObject()
                .put("product_list", page)
                .put("total", found.size())
                .put("brand_id_list", brandIds)
                .put("category_id_list", categoryIds);
    }

    static String first(java.util.Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The values of key, key[] and key[0], key[1] ... (as StubRequest.params reads them). */
    static List<String> all(java.util.Map<String, List<String>> params, String key) {
        List<String> values = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, List<String>> entry : params.entrySet()) {
            String name = entry.getKey();
            if (name.equals(key) || name.startsWith(key + "[") && name.endsWith("]")) {
                for (String value : entry.getValue()) {
                    if (!value.isEmpty()) {
                        values.add(value);
                    }
                }
            }
        }
        return values;
    }

    int sellingPrice(JSONObject product) {
        return product.isNull("sale_price") ? product.optInt("price") : product.optInt("sale_price");
    }

    int discountRate(JSONObject product) {
        return product.isNull("sale_price") ? 0
                : Math.round(100f - 100f * product.optInt("sale_price") / product.optInt("price"));
    }

    boolean productMatches(JSONObject product, java.util.Map<String, List<String>> params) {
        JSONObject brand = data.brand(product.optString("brand_id"));
        String text = product.optString("product_name") + " " + (brand == null ? "" : brand.optString("brand_name") + " " + brand.optString("brand_sub_name"));
        String freeWords = first(params, "free_words");
        for (String word : freeWords == null ? new String[0] : freeWords.trim().split("[\\s　]+")) {
            if (!word.isEmpty() && !text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        List<String> productIds = all(params, "product_ids");
        if (!productIds.isEmpty() && !productIds.contains(product.optString("product_id"))) {
            return false;
        }
        List<String> brands = all(params, "brands");
        if (!brands.isEmpty() && !brands.contains(product.optString("brand_id"))) {
            return false;
        }
        String categoryId = product.optString("category_id");
        String category = first(params, "category");
        String subCategory = first(params, "sub_category");
        if (category != null && !category.isEmpty() && !categoryId.equals(category) && !parentCategory(categoryId).equals(category)
                || subCategory != null && !subCategory.isEmpty() && !categoryId.equals(subCategory)) {
            return false;
        }
        int price = sellingPrice(product);
        String priceStart = first(params, "price_start");
        String priceEnd = first(params, "price_end");
        String discountStart = first(params, "discount_rate_start");
        if (priceStart != null && !priceStart.isEmpty() && price < Integer.parseInt(priceStart)
                || priceEnd != null && !priceEnd.isEmpty() && price > Integer.parseInt(priceEnd)
                || discountStart != null && !discountStart.isEmpty() && discountRate(product) < Integer.parseInt(discountStart)) {
            return false;
        }
        boolean onSale = !product.isNull("sale_price");
        boolean outlet = product.optBoolean("outlet");
        String topViewAll = first(params, "top_view_all");
        if ("1".equals(first(params, "outlet")) && !outlet || "1".equals(first(params, "not_outlet")) && outlet
                || "1".equals(first(params, "usual")) && (onSale || outlet)
                || ("1".equals(first(params, "sale")) || "sale".equals(topViewAll)) && !onSale
                || "newarrival".equals(topViewAll) && !product.optBoolean("new_arrival")
                || "rearrival".equals(topViewAll) && !product.optBoolean("re_arrival")
                || "preorder".equals(topViewAll) && !product.optBoolean("pre_order")
                || "ranking".equals(topViewAll) && !StubData.strings(data.list("ranking")).contains(product.optString("product_id"))) {
            return false;
        }
        List<String> vcbgs = all(params, "vcbgs");
        boolean inStock = false;
        boolean colorFound = vcbgs.isEmpty();
        JSONArray colors = product.optJSONArray("colors");
        for (int c = 0; c < colors.length(); c++) {
            JSONObject color = find("colors", "color_code", colors.optJSONObject(c).optString("color_code"));
            colorFound |= color != null && vcbgs.contains(color.optString("vcbg"));
            JSONArray sizes = colors.optJSONObject(c).optJSONArray("sizes");
            for (int s = 0; s < sizes.length(); s++) {
                inStock |= sizes.optJSONObject(s).optInt("stock") > 0;
            }
        }
        String withBackOrder = first(params, "in_stock");
        return colorFound && (withBackOrder == null || withBackOrder.equals("1") || inStock);
    }

    /** The parent category id of a category id (itself for a parent). */
    String parentCategory(String categoryId) {
        JSONArray seedCategories = data.list("categories");
        for (int i = 0; i < seedCategories.length(); i++) {
            JSONObject category = seedCategories.optJSONObject(i);
            JSONArray children = category.optJSONArray("children");
            for (int j = 0; children != null && j < children.length(); j++) {
                if (children.optJSONObject(j).optString("category_id").equals(categoryId)) {
                    return category.optString("category_id");
                }
            }
        }
        return categoryId;
    }

    /** The order of a sort value; equal products keep the seed order. */
    java.util.Comparator<JSONObject> productOrder(String sort) {
        List<String> ranking = StubData.strings(data.list("ranking"));
        java.util.function.ToIntFunction<JSONObject> rank = p -> {
            int index = ranking.indexOf(p.optString("product_id"));
            return index < 0 ? Integer.MAX_VALUE : index;
        };
        switch (sort) {
            case "sell_price_asc":
                return java.util.Comparator.comparingInt(this::sellingPrice);
            case "sell_price_desc":
                return java.util.Comparator.comparingInt(this::sellingPrice).reversed();
            case "discount_rate_desc":
                return java.util.Comparator.comparingInt(this::discountRate).reversed();
            case "sell_start_date_desc":
                return java.util.Comparator.comparing((JSONObject p) -> p.optString("sell_start_date")).reversed();
            case "review_count_desc":
            case "review_high_rating_desc":
                return java.util.Comparator.comparingDouble((JSONObject p) -> reviewScore(p, sort.equals("review_count_desc"))).reversed();
            case "favorite_count_weekly_desc":
                return java.util.Comparator.comparingInt(this::favoriteCount).reversed();
            default:
                // recommend_rank_desc, sales_count_daily_desc: the seed ranking, then the rest
                return java.util.Comparator.comparingInt(rank);
        }
    }

    double reviewScore(JSONObject product, boolean count) {
        int reviews = 0;
        int rating = 0;
        JSONArray seedReviews = data.list("reviews");
        for (int i = 0; i < seedReviews.length(); i++) {
            if (seedReviews.optJSONObject(i).optString("ProductId").startsWith(product.optString("product_id"))) {
                reviews++;
                rating += seedReviews.optJSONObject(i).optInt("Rating");
            }
        }
        return count ? reviews : reviews == 0 ? 0 : (double) rating / reviews;
    }

    int favoriteCount(JSONObject product) {
        int count = 0;
        JSONArray members = data.list("members");
        for (int i = 0; i < members.length(); i++) {
            for (String variation : StubData.strings(members.optJSONObject(i).optJSONArray("favorite_variations"))) {
                count += variation.startsWith(product.optString("product_id")) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * get_user_favproduct {variation_ids[]}: those of the variations that the app user (its member
     * once logged in) has as favourites, all of them without variation_ids.
     */
    public JSONObject get_user_favproduct(StubRequest request) throws Exception {
        List<String> asked = request.params("variation_ids");
        JSONArray list = new JSONArray();
        for (String variationId : StubData.strings(data.userList(appUser(request), "favorite_variations"))) {
            if (asked.isEmpty() || asked.contains(variationId)) {
                list.put(new JSONObject().put("favproduct", new JSONObject()
                        .put("product_id", variationId.substring(0, Math.min(11, variationId.length())))
                        .put("variation_id", variationId)));
            }
        }
        return new JSONObject().put("favproduct_list", list);
    }

    /** set_user_favproduct {product_id, variation_id, action=add|remove}: a known variation. */
    public JSONObject set_user_favproduct(StubRequest request) throws Exception {
        String variationId = request.param("variation_id");
        if (data.variation(variationId) == null) {
            throw new Refusal("商品が見つかりません。");
        }
        JSONArray ids = data.userList(appUser(request), "favorite_variations");
        setFavorite(ids, variationId, request.param("action"));
        return new JSONObject().put("variation_id", variationId).put("action", request.param("action"));
    }

    /**
     * get_start_popup {url, popup_type}: the seed start popups of that type for the page url, in
     * seed order, each with its image URL; a popup of a coupon the member already holds is left
     * out.
     */
    public JSONObject get_start_popup(StubRequest request) throws Exception {
        JSONObject user = appUser(request);
        JSONObject member = data.memberByCode(user.optString("customer_code", null));
        List<String> held = member == null ? new java.util.ArrayList<>() : StubData.strings(member.optJSONArray("coupons"));
        JSONArray popups = new JSONArray();
        JSONArray seedPopups = data.list("start_popups");
        for (int i = 0; i < seedPopups.length(); i++) {
            JSONObject popup = seedPopups.optJSONObject(i);
            if (popup.optString("url").equals(request.param("url"))
                    && popup.optString("popup_type").equals(request.param("popup_type"))
                    && !held.contains(popup.optString("coupon_code"))) {
                popups.put(new JSONObject(popup.toString())
                        .put("image1", StubServers.baseUrl() + "/cdn/popup/" + popup.optString("start_popup_id") + ".png"));
            }
        }
        return new JSONObject().put("start_popups", popups);
    }

    // ---- push requests, notice settings, stage-up and game (J18) ----

    /**
     * get_user_push_request {notice_type}: the app user's alerts of that type (sale_start,
     * reserve_start, rearrival ...), each with the product's brand, sale start and image.
     */
    public JSONObject get_user_push_request(StubRequest request) throws Exception {
        String type = request.param("notice_type");
        JSONArray requests = data.userList(appUser(request), "push_requests");
        JSONArray list = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject entry = requests.optJSONObject(i);
            JSONObject product = data.product(entry.optString("product_id"));
            if (!entry.optString("notice_type").equals(type) || product == null) {
                continue;
            }
            JSONObject brand = data.brand(product.optString("brand_id"));
            list.put(new JSONObject()
                    .put("product_id", entry.optString("product_id"))
                    .put("variation_id", entry.optString("variation_id"))
                    .put("brand_name", brand == null ? "" : brand.optString("brand_name"))
                    .put("from_date", product.optString("sell_start_date").split(" ")[0])
                    .put("to_date", product.optString("sell_end_date", ""))
                    .put("image_url", StubServers.baseUrl() + "/cdn/product/" + entry.optString("product_id") + ".png"));
        }
        return new JSONObject().put("push_request_list", list);
    }

    /**
     * set_user_push_request {product_id, variation_id, notice_type[], action=add|delete}: adds the
     * alert for each type (a variation of that product), or deletes it; refused for an unknown
     * variation or when nothing is there to delete.
     */
    public JSONObject set_user_push_request(StubRequest request) throws Exception {
        String productId = request.param("product_id");
        String variationId = request.param("variation_id");
        List<String> types = request.params("notice_type");
        JSONArray requests = data.userList(appUser(request), "push_requests");
        if ("add".equals(request.param("action"))) {
            JSONObject[] variation = data.variation(variationId);
            if (variation == null || !variation[0].optString("product_id").equals(productId) || types.isEmpty()) {
                throw new Refusal("商品が見つかりません。");
            }
            for (String type : types) {
                if (pushRequestIndex(requests, productId, variationId, type) < 0) {
                    requests.put(new JSONObject().put("product_id", productId).put("variation_id", variationId).put("notice_type", type));
                }
            }
        } else if ("delete".equals(request.param("action"))) {
            for (String type : types) {
                int index = pushRequestIndex(requests, productId, variationId, type);
                if (index < 0) {
                    throw new Refusal("通知設定が見つかりません。");
                }
                requests.remove(index);
            }
        } else {
            throw new Refusal("不正なリクエストです。");
        }
        return new JSONObject().put("product_id", productId).put("variation_id", variationId);
    }

    private static int pushRequestIndex(JSONArray requests, String productId, String variationId, String type) {
        for (int i = 0; i < requests.length(); i++) {
            JSONObject entry = requests.optJSONObject(i);
            if (entry.optString("product_id").equals(productId) && entry.optString("variation_id").equals(variationId)
                    && entry.optString("notice_type").equals(type)) {
                return i;
            }
        }
        return -1;
    }

    static final String[] NOTICE_SETTING_KEYS = {"notice", "sale", "new", "preorder", "rearrival", "price_down",
            "little_stock", "reserve_to_sale_start", "update_coordinate"};

    /**
     * get_user_notice_setting: {"user_notice_setting": {type: 1|0 ...}}, every type on but those
     * the app user turned off (its list "notices_off").
     */
    public JSONObject get_user_notice_setting(StubRequest request) throws Exception {
        List<String> off = StubData.strings(data.userList(appUser(request), "notices_off"));
        JSONObject setting = new JSONObject();
        for (String key : NOTICE_SETTING_KEYS) {
            setting.put(key, off.contains(key) ? 0 : 1);
        }
        return new JSONObject().put("user_notice_setting", setting);
    }

    /** set_user_notice_setting {type: "1"|"0" ...}: turns the types given on or off; refused without one. */
    public JSONObject set_user_notice_setting(StubRequest request) throws Exception {
        JSONArray off = data.userList(appUser(request), "notices_off");
        int changed = 0;
        for (String key : NOTICE_SETTING_KEYS) {
            String value = request.param(key);
            if (!"1".equals(value) && !"0".equals(value)) {
                continue;
            }
            changed++;
            List<String> current = StubData.strings(off);
            if ("0".equals(value) && !current.contains(key)) {
                off.put(key);
            } else if ("1".equals(value) && current.contains(key)) {
                off.remove(current.indexOf(key));
            }
        }
        if (changed == 0) {
            throw new Refusal("通知設定の項目がありません。");
        }
        return get_user_notice_setting(request);
    }

    /** The member's stage-ups not yet shown: seed "stage_ups" [{brand_id, member_stage}]. */
    JSONArray stageUps(JSONObject member) throws JSONException {
        if (!member.has("stage_ups")) {
            member.put("stage_ups", new JSONArray());
        }
        return member.getJSONArray("stage_ups");
    }

    /** set_user_stage_up_popup {brand_id}: the member has seen that brand's stage-up; refused when none waits. */
    public JSONObject set_user_stage_up_popup(StubRequest request) throws Exception {
        JSONObject member = data.memberByCode(appUser(request).optString("customer_code", null));
        JSONArray stageUps = member == null ? new JSONArray() : stageUps(member);
        for (int i = 0; i < stageUps.length(); i++) {
            if (stageUps.optJSONObject(i).optString("brand_id").equals(request.param("brand_id"))) {
                stageUps.remove(i);
                return new JSONObject().put("brand_id", request.param("brand_id"));
            }
        }
        throw new Refusal("ステージアップ情報が見つかりません。");
    }

    /** The date of the last of the plays {played, prize, point}, or null. */
    static String gameLastPlayed(JSONArray plays) {
        return plays.length() == 0 ? null : plays.optJSONObject(plays.length() - 1).optString("played");
    }

    /** The ten-day period of a "yyyy-MM-dd ..." date: days 1-10, 11-20, 21 to the end. */
    static String dekad(String date) {
        int day = Integer.parseInt(date.substring(8, 10));
        return date.substring(0, 7) + (day <= 10 ? "a" : day <= 20 ? "b" : "c");
    }

    /**
     * game_start [device_token]: one roulette play per ten-day period of the app user (of its
     * member once logged in; list "game_plays"). A second
     * play in the same period gets {"game": {"done": 1}}; else a prize of the seed "game_prizes"
     * (drawn at random) is recorded and answered with the point totals: this month's (plays of
     * last month, granted now) and next month's (plays of this month).
     */
    public JSONObject game_start(StubRequest request) throws Exception {
        JSONArray plays = data.userList(appUser(request), "game_plays");
        String now = now(0);
        String last = gameLastPlayed(plays);
        if (last != null && dekad(last).equals(dekad(now))) {
            return new JSONObject().put("game", new JSONObject().put("done", 1));
        }
        JSONArray prizes = data.list("game_prizes");
        JSONObject prize = prizes.getJSONObject(new java.util.Random().nextInt(prizes.length()));
        plays.put(new JSONObject().put("played", now).put("prize", prize.optString("prize")).put("point", prize.optInt("point")));
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.add(java.util.Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(month.getTime());
        int thisMonthTotal = 0;
        int nextMonthTotal = 0;
        for (int i = 0; i < plays.length(); i++) {
            String played = plays.getJSONObject(i).optString("played");
            int point = plays.getJSONObject(i).optInt("point");
            if (played.startsWith(lastMonth)) {
                thisMonthTotal += point;
            } else if (played.startsWith(now.substring(0, 7))) {
                nextMonthTotal += point;
            }
        }
        return new JSONObject().put("game", new JSONObject().put("done", 0).put("result", new JSONObject()
                .put("played", now)
                .put("prize", prize.optString("prize"))
                .put("point", prize.optInt("point"))
                .put("this_month_total_point", thisMonthTotal)
                .put("next_month_total_point", nextMonthTotal)));
    }

    // ---- my page, member card, shop coupons and purchase history ----

    /** The member of the logged-in app user (user_id), refused when the app user is a guest. */
    JSONObject loggedInMember(StubRequest request) throws Refusal {
        JSONObject member = data.memberByCode(appUser(request).optString("customer_code", null));
        if (member == null) {
            throw new Refusal("ログインしてください。");
        }
        return member;
    }

    /** The seed shop coupon of that id (seed "shop_coupons"), or null. */
    JSONObject shopCoupon(int id) {
        JSONArray coupons = data.list("shop_coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.optJSONObject(i).optInt("id") == id) {
                return coupons.optJSONObject(i);
            }
        }
        return null;
    }

    /** The list of that name of the member, created empty. */
    static JSONArray memberList(JSONObject member, String name) throws JSONException {
        if (!member.has(name)) {
            member.put(name, new JSONArray());
        }
        return member.getJSONArray(name);
    }

    /**
     * mypage {token, customer_code}: prams.user / prams.point (selectUser and selectPoint of the
     * member API in their JSON form, as CustomerProfileParser and PointCouponParser read them),
     * coupon_list (the shop coupons not used yet, with their shop_coupon detail, then the member's
     * EC coupons) and member_stage {brand_id = the main card brand, stage, rank_up_text}.
     */
    public JSONObject mypage(StubRequest request) throws Exception {
        JSONObject member = member(request);
        JSONObject address = member.optJSONObject("address");
        JSONObject addressJson = new JSONObject();
        for (String field : new String[] { "zip", "pref", "city", "addressNumber", "building", "tel" }) {
            addressJson.put(field, address == null ? "" : address.optString(field));
        }
        JSONObject user = new JSONObject()
                .put("customerCode", member.optString("customer_code"))
                .put("extCustomerCode", member.optString("ext_customer_code"))
                .put("priceMemberGroups", new JSONObject().put("priceGroup", member.optJSONArray("price_member_groups")))
                .put("email", member.optString("login_id"))
                .put("familyName", member.optString("family_name"))
                .put("givenName", member.optString("given_name"))
                .put("familyNameKana", member.optString("family_name_kana"))
                .put("givenNameKana", member.optString("given_name_kana"))
                .put("pointcardNo", member.optString("pointcard_no"))
                .put("birthday", member.optString("birthday"))
                .put("address", addressJson);
        JSONObject points = member.optJSONObject("points");
        JSONArray couponList = new JSONArray();
        JSONArray ecCoupons = new JSONArray();
        for (String code : StubData.strings(member.optJSONArray("coupons"))) {
            JSONObject coupon = data.coupon(code);
            if (coupon != null) {
                ecCoupons.put(new JSONObject().put("couponLimit", coupon.optString("limit")).put("couponTitle", coupon.optString("title")));
                couponList.put(new JSONObject().put("limit", coupon.optString("limit")).put("title", coupon.optString("title")));
            }
        }
        JSONObject point = new JSONObject()
                .put("customerCode", member.optString("customer_code"))
                .put("currentPoint", points.optInt("current"))
                .put("pointExpireDate", points.optString("expire_date"))
                .put("campaignPointDto", new JSONObject().put("group", points.optJSONArray("groups")))
                .put("couponDto", new JSONObject().put("couponList", ecCoupons));
        JSONArray shopCoupons = new JSONArray();
        List<String> used = StubData.strings(memberList(member, "used_shop_coupons"));
        for (String id : StubData.strings(member.optJSONArray("shop_coupons"))) {
            JSONObject coupon = shopCoupon(Integer.parseInt(id));
            if (coupon != null && !used.contains(id)) {
                shopCoupons.put(new JSONObject().put("limit", coupon.optString("validity_to"))
                        .put("title", coupon.optString("title")).put("shop_coupon", coupon));
            }
        }
        for (int i = 0; i < couponList.length(); i++) {
            shopCoupons.put(couponList.get(i));
        }
        return new JSONObject()
                .put("prams", new JSONObject().put("user", user).put("point", point))
                .put("coupon_list", shopCoupons)
                .put("member_stage", member.optJSONObject("stage"));
    }

    /**
     * The shop coupon of coupon_id that the member of {token, customer_code} may use now: one of
     * its shop coupons, not used yet, within its validity. Refused with the reason otherwise.
     */
    JSONObject usableShopCoupon(StubRequest request) throws Exception {
        JSONObject member = member(request);
        String id = request.param("coupon_id", "");
        JSONObject coupon = id.matches("\\d+") ? shopCoupon(Integer.parseInt(id)) : null;
        if (coupon == null || !StubData.strings(member.optJSONArray("shop_coupons")).contains(id)) {
            throw new Refusal("このクーポンはご利用いただけません。");
        }
        if (StubData.strings(memberList(member, "used_shop_coupons")).contains(id)) {
            throw new Refusal("このクーポンは使用済みです。");
        }
        String now = now(0);
        if (now.compareTo(coupon.optString("validity_from")) < 0 || now.compareTo(coupon.optString("validity_to")) > 0) {
            throw new Refusal("このクーポンは有効期間外です。");
        }
        return coupon;
    }

    /** can_use_shop_coupon {token, customer_code, coupon_id}: whether the coupon may be used now. */
    public JSONObject can_use_shop_coupon(StubRequest request) throws Exception {
        return new JSONObject().put("coupon_id", usableShopCoupon(request).optInt("id"));
    }

    /** use_shop_coupon {token, customer_code, coupon_id}: marks the coupon used (same checks). */
    public JSONObject use_shop_coupon(StubRequest request) throws Exception {
        JSONObject coupon = usableShopCoupon(request);
        memberList(member(request), "used_shop_coupons").put(String.valueOf(coupon.optInt("id")));
        return new JSONObject().put("coupon_id", coupon.optInt("id"));
    }

    /**
     * get_user_card_brand_list: the member cards of the logged-in member (seed "card_brands"), as
     * card.CardBrandList reads them: brand_name is the card's brand code, the value the card page
     * sends back to set_user_main_card_brand, and card_color its colour.
     */
    public JSONObject get_user_card_brand_list(StubRequest request) throws Exception {
        JSONArray cards = new JSONArray();
        JSONArray seedCards = loggedInMember(request).optJSONArray("card_brands");
        for (int i = 0; seedCards != null && i < seedCards.length(); i++) {
            cards.put(new JSONObject().put("brand_name", seedCards.optJSONObject(i).optString("brand_id"))
                    .put("card_color", seedCards.optJSONObject(i).optString("card_color")));
        }
        return new JSONObject().put("card_brand_list", cards);
    }

    /** set_user_main_card_brand {brand_id}: one of the member's cards becomes the main card (member_stage.brand_id of mypage). */
    public JSONObject set_user_main_card_brand(StubRequest request) throws Exception {
        JSONObject member = loggedInMember(request);
        String brandId = request.param("brand_id", "");
        JSONArray cards = member.optJSONArray("card_brands");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            if (cards.optJSONObject(i).optString("brand_id").equals(brandId)) {
                member.getJSONObject("stage").put("brand_id", brandId);
                return new JSONObject().put("brand_id", brandId);
            }
        }
        throw new Refusal("このブランドの会員証はありません。");
    }

    /** A purchase {variation_id, days_ago, qty [, shop_name | order_no]} with its product data and date. */
    JSONObject purchaseJson(JSONObject purchase) throws JSONException {
        JSONObject[] variation = data.variation(purchase.optString("variation_id"));
        JSONObject product = variation[0];
        JSONObject color = find("colors", "color_code", variation[1].optString("color_code"));
        int price = product.isNull("sale_price") ? product.optInt("price") : product.optInt("sale_price");
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.add(java.util.Calendar.DATE, -purchase.optInt("days_ago"));
        return new JSONObject()
                .put("purchase_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()))
                .put("item_brand_code", product.optString("brand_id"))
                .put("shop_name", purchase.optString("shop_name"))
                .put("item_color", color == null ? "" : color.optString("color_name"))
                .put("item_size", variation[2].optString("size"))
                .put("amount", String.format(Locale.US, "%,d円", price * purchase.optInt("qty")))
                .put("qty", String.valueOf(purchase.optInt("qty")))
                .put("item_name", product.optString("product_name"))
                .put("item_code", product.optString("product_id").substring(1))
                .put("item_url", StubServers.baseUrl() + "/cdn/product/" + product.optString("product_id") + ".png")
                .put("pvw_display_suppress", "0")
                .put("variation_id", purchase.optString("variation_id"));
    }

    /** get_user_purchase_history: the logged-in member's shop purchases (seed "purchases" with a shop_name), latest first. */
    public JSONObject get_user_purchase_history(StubRequest request) throws Exception {
        List<JSONObject> purchases = new java.util.ArrayList<>();
        JSONArray seedPurchases = memberList(loggedInMember(request), "purchases");
        for (int i = 0; i < seedPurchases.length(); i++) {
            if (seedPurchases.optJSONObject(i).has("shop_name")) {
                purchases.add(seedPurchases.optJSONObject(i));
            }
        }
        purchases.sort((a, b) -> Integer.compare(a.optInt("days_ago"), b.optInt("days_ago")));
        JSONArray histories = new JSONArray();
        for (JSONObject purchase : purchases) {
            histories.put(purchaseJson(purchase));
        }
        return new JSONObject().put("purchase_histories", histories);
    }

    /** get_product_viewing_histories: the products whose detail the app user viewed (get_product_detail pv=1), latest first. */
    public JSONObject get_product_viewing_histories(StubRequest request) throws Exception {
        JSONArray products = new JSONArray();
        for (String productId : StubData.strings(data.userList(appUser(request), "viewed_products"))) {
            JSONObject product = data.product(productId);
            if (product != null) {
                products.put(productSummary(product));
            }
        }
        return new JSONObject().put("product_list", products);
    }
}
