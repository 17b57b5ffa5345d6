/*
 * Starts a click login by sending a cpc value as a plain GET through StoreApiClient, then lets
 * ClickLoginListener refresh the store session before the caller hears of success.
 * clickLoginWithCoupon checks a popup's codes and forwards to clickLogin, which builds the cpc
 * value and wraps the caller's callback. requestClickLogin passes the raw response body on, or
 * turns any transport failure into the generic request-error text.
 */
package app.api;

import app.common.Logger;

import app.config.StringRes;

import app.product.StartPopup;

import util.StringChecks;

import android.graphics.Bitmap;

import com.dranolix.app.msrc.BaseHttpClient;
import com.dranolix.app.msrc.RunwayChannelApp;
import com.dranolix.app.msrc.StoreApiClient;

import java.util.HashMap;
import java.util.Map;

abstract public class ClickLoginApi {

    /**
     * Both popupId and couponCode must be non-empty, but popupId is only checked: couponCode goes
     * on as the code and getCouponCode2 as the subCode.
     */
    public static void clickLoginWithCoupon(StartPopup coupon, final ClickLoginCallback callback) {
        String code = coupon.getPopupId();
        String subCode = coupon.getCouponCode();
        if (StringChecks.isEmpty(code) || StringChecks.isEmpty(subCode)) {
            callback.onError(null, "無効なクーポンです。");
            return;
        }
        clickLogin(subCode, coupon.getCouponCode2(), callback);
    }

    /**
     * cpc is code alone, or code and subCode joined by a comma when subCode is non-empty; for
     * example A1 and B2 give A1,B2, while A1 with an empty subCode gives A1.
     */
    public static void clickLogin(String code, String subCode, final ClickLoginCallback callback) {
        Map<String, String> params = new HashMap() {{
            String cpc = code;
            if (StringChecks.isNotEmpty(subCode)) {
                cpc = cpc + "," + subCode;
            }
            put("cpc", cpc);
        }};
        String url = "/cts/app/clicklogin.html";
        requestClickLogin(url, params, new ClickLoginListener(code, subCode, callback));
    }

    private static void requestClickLogin(String path, Map params, final ClickLoginCallback callback) {
        StoreApiClient client = StoreApiClient.getInstance();
        BaseHttpClient.ResponseCallback responseCallback = new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(path, response);
                callback.onSuccess(response);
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
        client.getPlain(path, params, responseCallback);
    }

    public interface ClickLoginCallback {
        void onSuccess(String response);

        void onError(String errorCode, String errorMessage);
    }
}
