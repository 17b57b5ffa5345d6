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
    private final AtomicInteger nextUserId = new AtomicInteger(1001);

    StubData(Path seedFile) throws IOException, JSONException {
        this.seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        this.settings = seed.getJSONObject("settings");
    }

    public String setting(String name) {
        return settings.optString(name);
    }

    // ---- seed lookups ----

    public synchronized JSONObject member(String loginId) {
        return find("members", "login_id", loginId);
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

    // ---- web sessions (cart) ----

    public synchronized String openWebSession(String customerCode) {
        String session = UUID.randomUUID().toString().replace("-", "");
        webSessions.put(session, customerCode);
        return session;
    }

    public synchronized String customerForWebSession(String session) {
        return session == null ? null : webSessions.get(session);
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
