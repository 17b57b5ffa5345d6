/*
 * Wraps the member endpoints of the store API; each call posts a form through
 * StoreApiClient.postForm from send and reports to a callback. The signed-in account is the
 * SelectableItem held by BrandRegistry. Its id is sent as customerCode and its name as token, and
 * calls needing a member report onError(null, null) without any request when that account or
 * either value is missing. send parses the reply with ApiResultParser. Calls made with secondary
 * true retry once after an E801 error: they clear the account, log in again with the credentials
 * saved in AppPrefs and resend the same parameter map.
 */
package app.api;

import app.common.Logger;

import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.config.StringRes;

import app.customer.ApiResultParser;
import app.customer.CustomerParser;
import app.customer.HoldRequestParser;

import app.product.InfoCard;
import app.product.SelectableItem;

import android.graphics.Bitmap;

import com.dranolix.app.msrc.BaseHttpClient;
import com.dranolix.app.msrc.RunwayChannelApp;
import com.dranolix.app.msrc.StoreApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

abstract public class MemberApi {

    /**
     * Returns the account BrandRegistry already holds without a request. Otherwise it posts the id
     * and password, builds a SelectableItem from the parsed customer code, token and bounce flag,
     * stores it in BrandRegistry and passes it on. The post goes with secondary false, so a failed
     * login never starts another login.
     */
    public static void login(final String loginId, final String password, final LoginCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account != null) {
            // すでにログインしてたらこのまま返却
            callback.onSuccess(account);
            return;
        }
        String url = "/ap/api/external/login";
        post(url, new HashMap() {{
            put("loginId", loginId);
            put("password", password);
        }}, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                CustomerParser.CustomerInfo customer = CustomerParser.parseCustomer(response);
                if (customer == null) {
                    // Calls this wrapper's own onError, so the caller gets a null code with this
                    // fixed message.
                    onError(null, "認証情報の取得に失敗しました。");
                    return;
                }
                String customerCode = customer.getCustomerCode();
                String token = customer.getToken();
                Boolean isBlocked = customer.getBounceError();
                SelectableItem newAccount = new SelectableItem(customerCode, token, isBlocked);
                // 取得したアカウント情報を保存
                BrandRegistry.getInstance().setCallback(newAccount);
                callback.onSuccess(newAccount);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    // 会員情報の取得
    public static void getUser(final ApiCallback callback) {
        // customerCode and token come from the account's id and name, and isEmpty needs both to be
        // non-null. The same guard opens every method below that sends with secondary true.
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        String url = "/ap/api/external/selectUser";
        // secondary true lets an E801 reply start one re-login and a resend with this same map.
        send(url, new HashMap() {{
            put("customerCode", customerCode);
            put("token", token);
        }}, callback, true);
    }

    // 住所情報の取得
    public static void selectAddressByZip(String zip, final ApiCallback callback) {
        // Needs no account: only the zip is posted, and an E801 reply is not retried because post
        // sends secondary false.
        String url = "/ap/api/external/selectAddressByZip";
        post(url, new HashMap() {{
            put("zip", zip);
        }}, callback);
    }

    // ダウンロードクーポンの取得
    public static void listDownCoupons(final String productId, final ApiCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        // The product id goes alongside the session pair; the raw reply reaches the callback
        // without being decoded here.
        String url = "/ap/api/external/btnDownCoupon/list";
        send(url, new HashMap() {{
            put("customerCode", customerCode);
            put("token", token);
            put("productId", productId);
        }}, callback, true);
    }

    // ダウンロードクーポンの発券
    public static void publishCoupon(final String couponCode, final ApiCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        // The coupon code is added to the session pair; as with the other session calls, an E801
        // reply gets one re-login and resend.
        String url = "/ap/api/external/btnDownCoupon/publish";
        send(url, new HashMap() {{
            put("customerCode", customerCode);
            put("token", token);
            put("couponCode", couponCode);
        }}, callback, true);
    }

    // 販売情報の取得
    public static void getSellingInfo(final String productId, final String variationId, final ApiCallback callback) {
        String url = "/ap/api/external/selectSellingInfo";
        // variationId is added only when non-null, and customerCode only when an account with a
        // non-empty id is held. No token is sent, so signed-out callers still get a request, and
        // an E801 reply is not retried.
        Map<String, String> params = new HashMap() {{
            put("productId", productId);
            if (variationId != null) {
                put("variationId", variationId);
            }
        }};
        // ログイン時は顧客コードをパラメタにセット
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account != null) {
            String customerCode = account.getId();
            if (!customerCode.isEmpty()) {
                params.put("customerCode", customerCode);
            }
        }
        post(url, params, callback);
    }

    // お気に入りに追加
    public static void addFavorite(final String variationId, final ApiCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        // Adding and removing a favorite differ only in the endpoint path; both send the variation
        // id with the session pair.
        String url = "/ap/api/external/favorite/add";
        send(url, new HashMap() {{
            put("customerCode", customerCode);
            put("token", token);
            put("variationId", variationId);
        }}, callback, true);
    }

    // お気に入りから外す
    public static void removeFavorite(final String variationId, final ApiCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        String url = "/ap/api/external/favorite/remove";
        send(url, new HashMap() {{
            put("customerCode", customerCode);
            put("token", token);
            put("variationId", variationId);
        }}, callback, true);
    }

    // お気に入り商品をリスト取得
    public static void listFavorites(final List<String> variationIds, final ApiCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        String url = "/ap/api/external/favorite/list";
        Map<String, String> params = new HashMap() {{
            put("customerCode", customerCode);
            put("token", token);
        }};
        // An empty list leaves variationIds out of the request entirely.
        if (!variationIds.isEmpty()) {
            // Ids are joined with commas, so [V1, V2, V3] gives V1,V2,V3. While joinedIds is still
            // empty, the next id replaces it, so ["", V2] gives V2. A list holding only empty ids
            // yields an empty string, which the check below drops.
            String joinedIds = "";
            for (String variationId : variationIds) {
                if (joinedIds.isEmpty()) {
                    joinedIds = variationId;
                } else {
                    joinedIds = String.format(Locale.US, "%s,%s", joinedIds, variationId);
                }
            }
            if (!joinedIds.isEmpty()) {
                params.put("variationIds", joinedIds);
            }
        }
        send(url, params, callback, true);
    }

    public static void getPoints(final ApiCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        String url = "/ap/api/external/selectPoint";
        send(url, new HashMap() {{
            put("customerCode", customerCode);
            put("token", token);
        }}, callback, true);
    }

    /**
     * Posts without an account or retry. termType and mailMagazineFlg are fixed values, userAgent
     * comes from RunwayChannelApp, and activateShopId is sent only when non-null and non-empty;
     * every other field is put as given.
     */
    public static void registUser(final String mail,final String password,final String familyName,final String givenName,final String familyNameKana,final String givenNameKana,final String gender,final String birthday,final String zip,final String pref,final String city,final String addressNumber,final String building,final String tel,final String activateShopId,final ApiCallback callback) {
        String url = "/ap/api/external/registuser";
        post(url, new HashMap() {{
            put("email", mail);
            put("password", password);
            put("termType", "pc");
            put("userAgent", RunwayChannelApp.getUserAgent());
            put("familyName", familyName);
            put("givenName", givenName);
            put("familyNameKana", familyNameKana);
            put("givenNameKana", givenNameKana);
            put("gender", gender);
            put("birthday", birthday);
            put("zip", zip);
            put("pref", pref);
            put("city", city);
            put("addressNumber", addressNumber);
            put("building", building);
            put("tel", tel);
            if (activateShopId != null && !activateShopId.isEmpty()) {
                put("activateShopId", activateShopId);
            }
            put("mailMagazineFlg", "1");
        }}, callback);
    }

    /**
     * Unlike the other session calls, the reply is decoded here: HoldRequestParser turns it into
     * an InfoCard for the RegisterCallback, and a null result becomes onError(null, null). send
     * keeps this wrapper as its callback, so a reply after an E801 re-login is decoded the same
     * way.
     */
    public static void registHold(String storeId, String variationId, String name, String readingName, String tel, final RegisterCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String customerCode = account.getId();
        String token = account.getName();
        if (customerCode.isEmpty() || token.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        String url = "/ap/api/external/registHoldRequest";
        send(url, new HashMap() {{
            put("token", token);
            put("customerCode", customerCode);
            put("storeId", storeId);
            put("variationId", variationId);
            put("customerName", name);
            put("customerNameKana", readingName);
            put("tel", tel);
        }}, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                InfoCard dlgItem = HoldRequestParser.parseHoldRequest(response);
                if (dlgItem != null) {
                    callback.onSuccess(dlgItem);
                } else {
                    callback.onError(null, null);
                }
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        }, true);
    }

    public static void findLoginId(String emailOrPhone, final ApiCallback callback) {
        String url = "/ap/api/external/selectLoginId";
        post(url, new HashMap() {{
            // The email or phone value is sent under the customerCode key.
            put("customerCode", emailOrPhone);
        }}, callback);
    }

    public static void unbounceEmail(final String email, final ApiCallback callback) {
        SelectableItem account = BrandRegistry.getInstance().getCallback();
        if (account == null) {
            callback.onError(null, null);
            return;
        }
        String token = account.getName();
        String customerCode = account.getId();
        // Same guard as the other session calls, here checking token first.
        if (token.isEmpty() || customerCode.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        String url = "/ap/api/external/member/unBouncemail";
        send(url, new HashMap() {{
            put("token", token);
            put("customerCode", customerCode);
            put("email", email);
        }}, callback, true);
    }

    /**
     * Recovery step for E801; without both a saved id and a saved password it reports
     * onError(null, null) and sends nothing.
     */
    private static void loginThenRequest(final String path, final Map params, final ApiCallback callback) {
        String loginId = AppPrefs.getLoginId();
        String password = AppPrefs.getPassword();
        if (loginId == null || loginId.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(null, null);
            return;
        }
        // エラーとなったセッションを破棄し、ログインIDとパスワードが保存されていた場合はそれを使って再ログイン
        BrandRegistry.getInstance().clearCallback();
        // Clearing must come first: login hands back any account BrandRegistry still holds without
        // a request, so the rejected account would otherwise be returned again.
        login(loginId, password, new LoginCallback() {
            @Override
            public void onSuccess(SelectableItem autoAccount) {
                // The new id and name overwrite customerCode and token in the caller's own map and
                // keep its other keys; a favorites-list call, for example, keeps variationIds
                // while its token changes to the new one.
                params.put("customerCode", autoAccount.getId());
                params.put("token", autoAccount.getName());
                // secondary is false on this resend, so a second E801 reaches the callback as an
                // error code instead of another login.
                MemberApi.request(path, params, callback, false);
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Every request in this class passes through here; the transport reply is parsed once to
     * decide which callback method to run.
     */
    private static void send(final String path, final Map params, final ApiCallback callback,
            final boolean secondary) {
        BaseHttpClient.ResponseCallback responseCallback = new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(path, response);
                ApiResultParser.ApiResult parsedResult = ApiResultParser.parseApiResult(response);
                // A reply ApiResultParser cannot read gives onError(null, null).
                if (parsedResult == null) {
                    callback.onError(null, null);
                    return;
                }
                String errorCode;
                // Success passes the raw body, not the parsed result, so callers parse it
                // themselves. A failure other than a retried E801 gives its error code with a null
                // message; transport failures give a null code with the localized request-error
                // text.
                if (parsedResult.isSuccess()) {
                    callback.onSuccess(response);
                } else if (secondary && parsedResult.isE801Error()) {
                    // 再ログインしてから再送
                    requestWithSession(path, params, callback);
                } else {
                    errorCode = parsedResult.getErrorCode();
                    callback.onError(errorCode, null);
                }
            }
            @Override
            public void onError(String errorMessage) {
                String defaultMessage = RunwayChannelApp.getStringResource(StringRes.requestError);
                callback.onError(null, defaultMessage);
            }
            @Override
            public void onBitmap(Bitmap bitmap) {
            }
        };
        StoreApiClient.getInstance().postForm(path, params, responseCallback);
    }

    /**
     * Entry for requests that are never retried after E801.
     */
    private static void post(final String path, final Map params, final ApiCallback callback) {
        send(path, params, callback, false);
    }

    /**
     * Package-visible entries: request maps straight onto send, and requestWithSession onto
     * loginThenRequest.
     */
    static void request(final String path, final Map params, final ApiCallback callback, final boolean secondary) {
        send(path, params, callback, secondary);
    }
    static void requestWithSession(final String path, final Map params, final ApiCallback callback) {
        loginThenRequest(path, params, callback);
    }

    /**
     * Receives the SelectableItem that login found in BrandRegistry or stored there.
     */
    public interface LoginCallback {
        void onSuccess(SelectableItem account);

        void onError(String errorCode, String errorMessage);
    }

    /**
     * onSuccess receives the undecoded body; onError gets an error code, a message, or neither,
     * depending on where the failure arose.
     */
    public interface ApiCallback {
        void onSuccess(String response);

        void onError(String errorCode, String errorMessage);
    }

    public interface RegisterCallback {
        void onSuccess(InfoCard dlgItem);

        void onError(String errorCode, String errorMessage);
    }
}
