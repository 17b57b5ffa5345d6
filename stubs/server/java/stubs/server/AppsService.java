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
 * One public method per key, named as the key ("/" written as "_": faans/coordinate/detail is
 * faans_coordinate_detail), taking the StubRequest and returning the reply object.
 */
public class AppsService extends StubService {

    AppsService(StubData data) {
        super(data);
    }

    @Override
    StubResponse handle(StubRequest request) throws Exception {
        if (!hasBasic(request, "apps_basic_user", "apps_basic_password")) {
            return StubResponse.status(401, "Unauthorized").header("WWW-Authenticate", "Basic realm=\"apps\"");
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

    /**
     * user_login: the app user (user_id, reused when use_saved=1 and known, else a new one); with
     * login_id, ext_customer_code and pointcard_no also the member, whose codes must match the
     * member data. Hands out the apps session token and the masters.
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

        return new JSONObject()
                .put("api", new JSONObject()
                        .put("token", java.util.UUID.randomUUID().toString().replace("-", ""))
                        .put("expiration_date", now(24L * 3600 * 1000)))
                .put("user", new JSONObject()
                        .put("user_id", user.optInt("user_id"))
                        .put("first_login", firstLogin)
                        .put("preview_user", 0)
                        .put("app_icon_badge", unreadNotices(user).length())
                        .put("uuid", user.optString("uuid")))
                .put("category_master", categories())
                .put("color_master", data.list("colors"));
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

    /** The notices the app user may see (members-only ones once it is a member), with "opened". */
    JSONArray notices(JSONObject user) throws JSONException {
        boolean isMember = user.has("customer_code");
        Set<String> read = data.readNotices(user.optInt("user_id"));
        JSONArray result = new JSONArray();
        JSONArray seedNotices = data.list("notices");
        for (int i = 0; i < seedNotices.length(); i++) {
            JSONObject notice = seedNotices.optJSONObject(i);
            if (notice.optBoolean("members_only") && !isMember) {
                continue;
            }
            result.put(new JSONObject()
                    .put("notice_id", notice.optString("notice_id"))
                    .put("notice_type", notice.optString("notice_type"))
                    .put("message", notice.optString("message"))
                    .put("send_date", notice.optString("send_date"))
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

    /** get_notice_list: the app user's notices; set_notice_read changes their "opened". */
    public JSONObject get_notice_list(StubRequest request) throws Exception {
        return new JSONObject().put("notice_list", notices(appUser(request)));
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
     * products of the brand asked for, or of the favourite brands with favorite_only=1, or all:
     * new_arrival (new_arrival ones), sale_item (those with a sale_price) and ranking (in the order
     * of the seed's ranking). main_banner_list / sub_banner_list are the seed banners of that
     * place; category_list the category trees.
     */
    public JSONObject get_top_display(StubRequest request) throws Exception {
        String updateDate = data.setting("update_date");
        if (updateDate.equals(request.param("update_date"))) {
            return new JSONObject().put("needs_update", false);
        }
        JSONObject user = data.existingAppUser(userId(request));
        JSONArray favorites = user == null ? new JSONArray() : favoriteBrands(user);
        List<String> favoriteIds = brandIds(favorites);
        String brandId = request.param("brand_id");
        boolean favoriteOnly = "1".equals(request.param("favorite_only"));

        List<String> shown = new java.util.ArrayList<>();
        JSONArray newArrivals = new JSONArray();
        JSONArray saleItems = new JSONArray();
        JSONArray products = data.list("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            String productBrand = product.optString("brand_id");
            if (brandId != null && !brandId.equals(productBrand) || favoriteOnly && !favoriteIds.contains(productBrand)) {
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
        JSONArray mainBanners = new JSONArray();
        JSONArray subBanners = new JSONArray();
        JSONArray banners = data.list("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = new JSONObject(banners.optJSONObject(i).toString());
            banner.put("bnri_image_app_url", StubServers.baseUrl() + "/cdn/banner/" + banner.optString("bnri_id") + ".png");
            if ("main".equals(banner.remove("place"))) {
                mainBanners.put(banner);
            } else {
                subBanners.put(banner);
            }
        }
        return new JSONObject()
                .put("needs_update", true)
                .put("update_date", updateDate)
                .put("favbrand_list", favorites)
                .put("category_list", categories())
                .put("main_banner_list", mainBanners)
                .put("sub_banner_list", subBanners)
                .put("new_arrival", newArrivals)
                .put("sale_item", saleItems)
                .put("ranking", ranking);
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
}
