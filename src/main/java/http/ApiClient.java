package http;

import android.graphics.Bitmap;

import app.common.Logger;
import app.config.BrandRegistry;

import com.dranolix.app.msrc.BaseHttpClient;
import com.dranolix.app.msrc.StoreApiClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transport of the apps API, under every ShopApi key. A key goes out as
 * GET {urlForApps}/{key}?{params} with the apps Basic credentials (StoreApiClient.getAuthenticated),
 * so "faans/coordinate/detail" becomes a path of three segments. The reply is one JSON object; an
 * object that carries "error" is a refusal, and its text is the failure message. While the apps API
 * is in maintenance, every reply is such a refusal that also carries "maintenance", the maintenance
 * page (HTML): it is kept as BrandRegistry's user token, which makes LoginRetryListener show that
 * page; any other reply clears the token.
 */
public abstract class ApiClient {

    public interface Callback {
        void onFailure(String errorMessage);
        void onSuccess(JSONObject response);
    }

    /**
     * String, Integer and List values are sent, list items as key[]=value; other value types are
     * left out by the query builder. Both callbacks run on the main thread.
     */
    public static void request(final String key, Map<String, Object> params, final Callback callback) {
        StoreApiClient.getInstance().getAuthenticated("/" + key, params, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(key, response);
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                BrandRegistry.getInstance().setUserToken(json.optString("maintenance", null));
                if (json.has("error")) {
                    callback.onFailure(json.optString("error"));
                    return;
                }
                callback.onSuccess(json);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onFailure(errorMessage);
            }

            @Override
            public void onBitmap(Bitmap bmp) {
            }
        });
    }
}
