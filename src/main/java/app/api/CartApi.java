/*
 * Sends cart additions to the store API, each one only after a fresh member session. addToCart and
 * addMultiple first call refreshLogin, which clears the saved login cookie and time and then runs
 * ensureLoggedIn. Only when that session callback succeeds is the cart request sent through
 * request and post, which log the raw body, parse it as JSON and hand the object to a
 * JsonCallback. The login cookie and time in AppPrefs are the state shared across calls. Cart
 * failures reach the CartCallback with the server message, a JSON error message, or null.
 */
package app.api;

import app.common.Logger;

import app.config.AppPrefs;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dranolix.app.msrc.BaseHttpClient;
import com.dranolix.app.msrc.StoreApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CartApi {

    /**
     * Session failure and transport failure both report null, so only a server refusal or a
     * malformed reply carries a message.
     */
    public static void addToCart(final CartItem item, final CartCallback callback) {
        refreshLogin(new SessionCallback() {
            @Override
            public void onSuccess() {
                String url = "/ap/api/cart/add";
                Map params = item.toMap();
                request(url, params, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            // getBoolean and getString throw when a key is missing or of the wrong
                            // type, so a reply without success or message also ends in onError
                            // with the JSON exception text, even when success would be true.
                            boolean success = data.getBoolean("success");
                            String message = data.getString("message");
                            if (!success) {
                                // Throwing sends the server message through the same catch as the
                                // parse errors, so onError receives message as its text.
                                throw new Exception(message);
                            } else {
                                callback.onSuccess();
                            }
                        } catch (Exception e) {
                            callback.onError(e.getMessage());
                        }
                    }
                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(null);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(null);
            }
        });
    }

    public static void addMultiple(final List<CartItem> items, final CartCallback callback) {
        refreshLogin(new SessionCallback() {
            @Override
            public void onSuccess() {
                String url = "/ap/api/cartMultiple/addMultiple";
                // All items travel as one form field holding a JSON array string; two items give
                // data such as [{"slpId":"A","num":"2"},{"slpId":"B","num":"1"}], with key order
                // inside each object left to the map, and an empty list sends [].
                Map params = new HashMap();
                try {
                    JSONArray itemsArray = new JSONArray();
                    for (CartItem item : items) {
                        JSONObject jObject = new JSONObject(item.toMap());
                        itemsArray.put(jObject);
                    }
                    params.put("data", itemsArray.toString());
                } catch (Exception e) {
                    // Building the array can throw JSONException; the call then reports null and
                    // returns before any cart request is made.
                    callback.onError(null);
                    return;
                }
                request(url, params, new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            boolean success = data.getBoolean("success");
                            String message = data.getString("message");
                            if (!success) {
                                throw new Exception(message);
                            } else {
                                callback.onSuccess();
                            }
                        } catch (Exception e) {
                            callback.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(null);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(null);
            }
        });
    }

    /**
     * Calls callback.onSuccess at once when a non-empty cookie is saved and the saved login time
     * is under 3,600,000 ms old. A login 30 minutes ago gives 1,800,000 and is reused, while 61
     * minutes gives 3,660,000 and leads to the login post with the stored id and password.
     */
    public static void ensureLoggedIn(final SessionCallback callback) {
        String cookie = AppPrefs.getLoginCookie();
        long now = System.currentTimeMillis();
        long minTime = AppPrefs.getLoginTime();

        // 保存済みのログイン情報が1時間以内のものであれば再ログインしない
        if (!TextUtils.isEmpty(cookie) && (now - minTime) < 60 * 60 * 1000) {
            callback.onSuccess();
            return;
        }

        Map params = new HashMap() {{
            put("loginId", AppPrefs.getLoginId());
            put("password", AppPrefs.getPassword());
        }};
        String url = "/ap/api/member/login";
        post(url, params, new JsonCallback() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    // The attempt time is stored before any flag is checked, so it is written for
                    // refused logins as well as accepted ones, while the cookie is saved only
                    // after every check passes.
                    AppPrefs.saveLoginTime(now);
                    // The flags are checked in this order and the first true one picks the
                    // message; a missing flag makes getBoolean throw, which also lands in onError
                    // with the JSON exception text.
                    if (data.getBoolean("hasInvalidField")) {
                        throw new Exception("ID、パスワード両方を入力してください。");
                    }
                    if (data.getBoolean("failed")) {
                        throw new Exception("ログイン処理でエラーが発生しました。");
                    }
                    if (data.getBoolean("loginLocked")) {
                        throw new Exception("アカウントがロックされました。");
                    }
                    if (data.getBoolean("loginLocking")) {
                        throw new Exception("アカウントがロックされています。");
                    }
                    if (!data.getBoolean("authorized")) {
                        throw new Exception("ログインID、パスワードが間違っています。");
                    }
                    // The session cookie that the login set is kept, so the next hour reuses it.
                    AppPrefs.saveLoginCookie(CookieManager.getInstance().getCookie(StoreApiClient.buildWebUrl(url)));
                    // Only reached when authorized is true and none of the earlier refusal flags
                    // are set.
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Transport and JSON parse failures from post keep their message here, unlike the
                // cart calls, which replace it with null.
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * Forces a new login: the saved cookie and time are cleared before ensureLoggedIn runs, so its
     * one-hour check works from the cleared values. Both cart methods and ClickLoginListener open
     * their session through here.
     */
    public static void refreshLogin(final SessionCallback callback) {
        AppPrefs.clearLoginCookieAndTime();
        ensureLoggedIn(callback);
    }

    /**
     * Adapts a JsonCallback to StoreApiClient.postAuthenticatedForm. The raw body is logged under
     * the path and then parsed into a JSONObject; a body that is not a JSON object goes to onError
     * with the parse message, and bitmap replies are ignored.
     */
    private static void post(final String path, final Map params, final JsonCallback callback) {
        StoreApiClient client = StoreApiClient.getInstance();
        BaseHttpClient.ResponseCallback responseCallback = new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(path, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    callback.onResponse(jsonObject);
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
            @Override
            public void onBitmap(Bitmap bitmap) {
            }
        };
        client.postAuthenticatedForm(path, params, responseCallback);
    }

    /**
     * Package-visible entry for the cart calls; it posts exactly as post does.
     */
    static void request(final String path, final Map params,
        final JsonCallback callback) {
        post(path, params, callback);
    }

    /**
     * Result of a cart request; onError carries the server or JSON message, or null when the
     * session or transport failed.
     */
    public interface CartCallback {
        void onSuccess();
        void onError(String errorMessage);
    }

    /**
     * Result of a session check; AuthListener implements it for the click-login flow.
     */
    public interface SessionCallback {
        void onSuccess();
        void onError(String errorMessage);
    }

    /**
     * Receives the parsed object of a successful post, or the transport or parse message.
     */
    interface JsonCallback {
        void onResponse(JSONObject data);
        void onError(String errorMessage);
    }

    /**
     * One cart line, sent as the slpId and num form values.
     */
    public static class CartItem {
        private final String slpId;
        private final String num;

        public CartItem(String slpId, Integer quantity) {
            this.slpId = slpId;
            // The quantity is kept as text, so 3 becomes "3" and a null Integer becomes the string
            // "null".
            this.num = String.valueOf(quantity);
        }

        public String getNum() {
            return num;
        }

        public String getSlpId() {
            return this.slpId;
        }

        /**
         * Builds a new map on each call; addToCart posts it as the form, and addMultiple turns it
         * into one JSON object of the array.
         */
        public Map toMap() {
            return new HashMap() {{
                put("slpId", getSlpId());
                put("num", getNum());
            }};
        }
    }
}
