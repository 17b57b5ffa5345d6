package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of the stub servers: the seed data (stubs/server/seed.json), read afresh by each
 * reset, and what the calls change on it: members' tokens, web sessions, carts, app users,
 * favourites and read notices. All methods run under the lock of this object.
 * A Robolectric test runs in a sandbox whose org.json classes are not the ones of this package
 * (loaded once per JVM, see SharedAcrossSandboxes): from a test, call only the methods whose
 * parameter and return types are JDK types (customerForToken, expireTokens, setting ...).
 */
public final class StubData {
    final JSONObject seed;
    final JSONObject settings;
    /** member token (EC login) -> customer code */
    private final Map<String, String> tokens = new HashMap<>();
    /** web session cookie (cart login) -> customer code */
    private final Map<String, String> webSessions = new HashMap<>();
    /** customer code -> cart lines {slpId, num} */
    private final Map<String, JSONArray> carts = new HashMap<>();
    /** app user id -> app user {user_id, uuid, customer_code, first_login} */
    private final Map<Integer, JSONObject> appUsers = new HashMap<>();
    /** app user id -> ids of the notices it has read */
    private final Map<Integer, Set<String>> readNotices = new HashMap<>();
    /** clicks reported to the recommendation service: "spec cref prod" */
    private final List<String> recommendClicks = new ArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1001);

    StubData(Path seedFile) throws IOException, JSONException {
        this.seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        this.settings = seed.getJSONObject("settings");
        addProductSeries();
    }

    /**
     * Adds the products that each entry of "product_series" stands for (enough of them to fill
     * more than one page of a product list): the n-th (from 1) is id_prefix + n in 8 digits, named
     * product_name with n, priced price_from + n * price_step, in every colour of the series
     * (size F, variation id = product id + colour + "F"), the colour (n - 1) % count first; every
     * stock_gap-th product has no stock.
     */
    private void addProductSeries() throws JSONException {
        JSONArray series = seed.optJSONArray("product_series");
        for (int i = 0; series != null && i < series.length(); i++) {
            JSONObject entry = series.getJSONObject(i);
            JSONArray colorCodes = entry.getJSONArray("colors");
            for (int n = 1; n <= entry.getInt("count"); n++) {
                String productId = entry.getString("id_prefix") + String.format(java.util.Locale.US, "%08d", n);
                JSONArray colors = new JSONArray();
                for (int c = 0; c < colorCodes.length(); c++) {
                    String colorCode = colorCodes.getString((n - 1 + c) % colorCodes.length());
                    colors.put(new JSONObject().put("color_code", colorCode).put("sizes", new JSONArray().put(new JSONObject()
                            .put("size", "F").put("variation_id", productId + colorCode + "F")
                            .put("stock", n % entry.getInt("stock_gap") == 0 ? 0 : 3))));
                }
                seed.getJSONArray("products").put(new JSONObject()
                        .put("product_id", productId)
                        .put("product_name", String.format(java.util.Locale.US, entry.getString("product_name"), n))
                        .put("brand_id", entry.getString("brand_id"))
                        .put("category_id", entry.getString("category_id"))
                        .put("price", entry.getInt("price_from") + n * entry.getInt("price_step"))
                        .put("sale_price", JSONObject.NULL)
                        .put("sell_start_date", entry.getString("sell_start_date"))
                        .put("new_arrival", false)
                        .put("colors", colors));
            }
        }
    }

    public String setting(String name) {
        return settings.optString(name);
    }

    // ---- seed lookups ----

    public synchronized JSONObject member(String loginId) {
        return find("members", "login_id", loginId);
    }

    /** For tests: a field of the member of that login id as text, or null when there is none. */
    public synchronized String memberValue(String loginId, String field) {
        JSONObject member = member(loginId);
        return member == null || !member.has(field) ? null : member.optString(field);
    }

    public synchronized JSONObject memberByCode(String customerCode) {
        return find("members", "customer_code", customerCode);
    }

    public synchronized JSONObject product(String productId) {
        return find("products", "product_id", productId);
    }

    public synchronized JSONObject brand(String brandId) {
        return find("brands", "brand_id", brandId);
    }

    public synchronized JSONObject coupon(String couponCode) {
        return find("coupons", "coupon_code", couponCode);
    }

    /** The product, colour and size entry of a variation id, as {product, color, size}, or null. */
    public synchronized JSONObject[] variation(String variationId) {
        JSONArray products = seed.optJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            JSONArray colors = product.optJSONArray("colors");
            for (int c = 0; colors != null && c < colors.length(); c++) {
                JSONArray sizes = colors.optJSONObject(c).optJSONArray("sizes");
                for (int s = 0; sizes != null && s < sizes.length(); s++) {
                    if (sizes.optJSONObject(s).optString("variation_id").equals(variationId)) {
                        return new JSONObject[] { product, colors.optJSONObject(c), sizes.optJSONObject(s) };
                    }
                }
            }
        }
        return null;
    }

    public synchronized JSONArray list(String name) {
        JSONArray array = seed.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    /**
     * Adds an entry, given as JSON text, to a seed list until the next reset (what a test sets up
     * that the seed leaves out: tests run in another class loader, so they pass text).
     */
    public synchronized void add(String listName, String json) throws JSONException {
        if (!seed.has(listName)) {
            seed.put(listName, new JSONArray());
        }
        seed.getJSONArray(listName).put(new JSONObject(json));
    }

    private JSONObject find(String listName, String key, String value) {
        if (value == null) {
            return null;
        }
        JSONArray array = list(listName);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    // ---- member tokens (EC member API) ----

    /** A new token for the member; earlier tokens of the member stay valid. */
    public synchronized String issueToken(String customerCode) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, customerCode);
        return token;
    }

    /** The customer code that the token was issued to, or null for an unknown token. */
    public synchronized String customerForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Ends every token (a test uses it to make the next member call fail with E801). */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** The member resigns: it is removed with its tokens and web sessions. */
    public synchronized void resign(String customerCode) {
        JSONArray members = list("members");
        for (int i = members.length() - 1; i >= 0; i--) {
            if (customerCode.equals(members.optJSONObject(i).optString("customer_code"))) {
                members.remove(i);
            }
        }
        tokens.values().removeIf(customerCode::equals);
        webSessions.values().removeIf(customerCode::equals);
    }

    // ---- web sessions (cart) ----

    public synchronized String openWebSession(String customerCode) {
        String session = UUID.randomUUID().toString().replace("-", "");
        webSessions.put(session, customerCode);
        return session;
    }

    public synchronized String customerForWebSession(String session) {
        return session == null ? null : webSessions.get(session);
    }

    /** For tests: the member's cart lines as "slpId x num", in the order added. */
    public synchronized List<String> cartLines(String customerCode) {
        List<String> lines = new ArrayList<>();
        JSONArray cart = cart(customerCode);
        for (int i = 0; i < cart.length(); i++) {
            lines.add(cart.optJSONObject(i).optString("slpId") + " x " + cart.optJSONObject(i).optInt("num"));
        }
        return lines;
    }

    public synchronized JSONArray cart(String customerCode) {
        return carts.computeIfAbsent(customerCode, k -> new JSONArray());
    }

    // ---- app users (apps API) ----

    /** The app user of that id, or a new one when the id is unknown or null. */
    public synchronized JSONObject appUser(Integer userId) {
        JSONObject user = userId == null ? null : appUsers.get(userId);
        if (user == null) {
            int id = nextUserId.getAndIncrement();
            user = new JSONObject();
            try {
                user.put("user_id", id);
                user.put("uuid", UUID.randomUUID().toString());
                user.put("first_login", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            appUsers.put(id, user);
        }
        return user;
    }

    public synchronized JSONObject existingAppUser(Integer userId) {
        return userId == null ? null : appUsers.get(userId);
    }

    /**
     * The list of that name (favourite coordinate ids, staff ids ...) of the app user: its
     * member's once it is logged in, else its own; created empty.
     */
    public synchronized JSONArray userList(JSONObject user, String name) {
        JSONObject member = memberByCode(user.optString("customer_code", null));
        JSONObject holder = member != null ? member : user;
        if (!holder.has(name)) {
            try {
                holder.put(name, new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return holder.optJSONArray(name);
    }

    /** For tests: adds the values at the end of userList(name) of the app user of that id. */
    public synchronized void addUserListValues(int userId, String name, List<String> values) {
        JSONArray list = userList(appUsers.get(userId), name);
        for (String value : values) {
            list.put(value);
        }
    }

    /** For tests: the values of userList(name) of the app user of that id (empty when unknown). */
    public synchronized List<String> userListValues(int userId, String name) {
        JSONObject user = appUsers.get(userId);
        return user == null ? new ArrayList<>() : strings(userList(user, name));
    }

    /** For tests: the favourite brands of the app user of that id (its member's once logged in), as "brand_id:notice". */
    public synchronized List<String> favoriteBrands(int userId) {
        List<String> brands = new ArrayList<>();
        JSONObject user = appUsers.get(userId);
        JSONArray favorites = user == null ? new JSONArray() : userList(user, "favorite_brands");
        for (int i = 0; i < favorites.length(); i++) {
            brands.add(favorites.optJSONObject(i).optString("brand_id") + ":" + favorites.optJSONObject(i).optInt("notice"));
        }
        return brands;
    }

    /** Keeps a click reported to the recommendation service, as "spec cref prod". */
    public synchronized void recordRecommendClick(String spec, String cref, String prod) {
        recommendClicks.add(spec + " " + cref + " " + prod);
    }

    /** The clicks reported to the recommendation service since the last reset, in order. */
    public synchronized List<String> recommendClicks() {
        return new ArrayList<>(recommendClicks);
    }

    public synchronized Set<String> readNotices(int userId) {
        return readNotices.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** The values of a JSON array of strings. */
    public static List<String> strings(JSONArray array) {
        List<String> values = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }
}
