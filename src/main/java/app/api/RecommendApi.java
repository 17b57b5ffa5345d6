/*
 * Sends recommendation and click-tracking requests through StoreApiClient.getMerch. The category
 * helpers go through fetchRecommend, which makes sure "staff" is in the xcat list;
 * fetchStaffRecommend calls requestRecommend directly, and sendClick calls sendRequest directly.
 * requestRecommend adds the count, product, category lists and user id. sendRequest then adds the
 * cookie and the PageSpec code, parses the reply text as JSON and hands it to a RecommendCallback,
 * which may be null when no result is wanted.
 */
package app.api;

import android.graphics.Bitmap;

import app.catalog.ItemList;
import app.common.Logger;
import app.config.AppPrefs;
import app.config.BrandRegistry;

import com.dranolix.app.msrc.BaseHttpClient;
import com.dranolix.app.msrc.StoreApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecommendApi {


    /**
     * Each constant carries the code string sent as the "spec" parameter; the codes are passed
     * through as they are.
     */
    public enum PageSpec {
        RCW("ap311"),
        RCO("olap311"),
        MY_PAGE("ap611"),
        SIMILAR_IMAGES("sp313"),
        STAFF_PRODUCT_DETAIL("ap321"),
        STAFF_MY_PAGE("ap621"),
        STAFF_DETAIL("ap322"),
        MY_PAGE_ONE_PIECE("ap612"),
        MY_PAGE_TOP("ap613"),
        MY_PAGE_BOTTOM("ap614");

        private final String code;

        PageSpec(String code) {
            this.code = code;
        }

        private String getCode() {
            return code;
        }

        static String codeOf(PageSpec spec) {
            return spec.getCode();
        }
    }

    public interface RecommendCallback {
        void onSuccess(final JSONObject response);
        void onError(final String reason);
    }

    public interface StaffCommentCallback {
        void onSuccess(final ItemList productList);
        void onError(String errorText);
    }

    /**
     * Adds cookie and spec to the caller's map in place and then sends it. A null requestListener
     * is allowed, and the reply is then only logged.
     */
    private static void sendRequest(final String method, Map parameters, PageSpec pageSpec, final RecommendCallback requestListener) {
        parameters.put("cookie", AppPrefs.getSilverEggCookie());
        parameters.put("spec", PageSpec.codeOf(pageSpec));

        String path = method;
        BaseHttpClient.ResponseCallback listener = new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String bodyText) {
                // The reply text is logged under the request path before parsing.
                Logger.debug(path, bodyText);
                try {
                    JSONObject bodyJson;
                    // A parse failure becomes null and then an exception with a fixed message, so
                    // malformed replies reach onError rather than onSuccess.
                    try {
                        bodyJson = new JSONObject(bodyText);
                    } catch (JSONException e) {
                        bodyJson = null;
                    }
                    if (bodyJson == null) {
                        throw new Exception("レスポンスが正しいJSON形式ではありません。");
                    }
                    if(requestListener != null ) {
                        // This call is inside the try, so an exception thrown by the listener's
                        // own onSuccess is passed back to that listener's onError.
                        requestListener.onSuccess(bodyJson);
                    }
                } catch (Exception e) {
                    if(requestListener != null ) {
                        requestListener.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String message) {
                if(requestListener != null ) {
                    requestListener.onError(message);
                }
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
            }
        };

        StoreApiClient.getInstance().getMerch(method, parameters, listener);
    }

    /**
     * An empty cref sends nothing. prod is added only for a non-empty product id, and the null
     * listener means the reply is discarded.
     */
    public static void sendClick(final String productId, final String cref, PageSpec pageSpec) {
        if(cref.isEmpty()) {
            return;
        }
        Map parameters = new HashMap() {{
            put("cref", cref);
        }};
        if(productId != null && productId.isEmpty() == false ) {
            parameters.put("prod", productId);
        }
        RecommendCallback listener = null;
        sendRequest("/click", parameters, pageSpec, listener);
    }

    /**
     * Asks for 50 items of one fixed parent category with no product. The null xcat list becomes
     * ["staff"] in fetchRecommend, and the three helpers differ only in category letter and
     * PageSpec.
     */
    public static void fetchBottomRecommend(final RecommendCallback callback) {
        String productId = null;
        List parentCategories = new ArrayList();
        parentCategories.add("D");
        List grandChildCategories = null;
        Integer number = 50;
        PageSpec pageSpec = PageSpec.MY_PAGE_BOTTOM;
        fetchRecommend(productId, parentCategories, grandChildCategories, number, pageSpec, callback);
    }

    public static void fetchOnePieceRecommend(final RecommendCallback callback) {
        String productId = null;
        List parentCategories = new ArrayList();
        parentCategories.add("B");
        List grandChildCategories = null;
        Integer number = 50;
        PageSpec pageSpec = PageSpec.MY_PAGE_ONE_PIECE;
        fetchRecommend(productId, parentCategories, grandChildCategories, number, pageSpec, callback);
    }

    public static void fetchTopRecommend(final RecommendCallback callback) {
        String productId = null;
        List parentCategories = new ArrayList();
        parentCategories.add("A");
        List grandChildCategories = null;
        Integer number = 50;
        PageSpec pageSpec = PageSpec.MY_PAGE_TOP;
        fetchRecommend(productId, parentCategories, grandChildCategories, number, pageSpec, callback);
    }
    
    public static void fetchRecommend(String productId, List parentCategories, List grandChildCategories, Integer number, PageSpec pageSpec, final RecommendCallback callback) {
        // Examples: null becomes the one-element list ["staff"]; ["x"] becomes ["x", "staff"] by
        // adding to the caller's own list; a list already holding "staff" is left unchanged.
        if(grandChildCategories == null ) {
            grandChildCategories = ObjectListWrapper.of("staff");
        } else if( grandChildCategories.contains("staff") == false) {
            grandChildCategories.add("staff");
        }
        requestRecommend(productId, parentCategories, grandChildCategories, number, pageSpec, callback);
    }

    /**
     * Sends "staff" as cat with no xcat, skipping fetchRecommend so "staff" is not added to xcat.
     * A null callback still sends the request and discards the reply.
     */
    public static void fetchStaffRecommend(String productId, Integer number, PageSpec pageSpec, final StaffCommentCallback callback) {
        List parentCategories = ObjectListHolder.of("staff");
        List grandChildCategories = null;
        RecommendApi.RecommendCallback listener = null;
        if (callback != null) {
            listener = new RecommendCallback() {
                @Override
                public void onSuccess(JSONObject responseJson) {
                    try {
                        // A null parse result becomes an error with a fixed message, and any
                        // exception thrown by callback.onSuccess is also routed to
                        // callback.onError.
                        ItemList productList = ItemList.parse(responseJson);
                        if (productList == null) {
                            throw new Exception("スタッフレコメンドの取得に失敗しました。");
                        }
                        callback.onSuccess(productList);
                    } catch (Exception e) {
                        callback.onError(e.getMessage());
                    }
                }
                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            };
        }
        requestRecommend(productId, parentCategories, grandChildCategories, number, pageSpec, listener);
    }

    private static void requestRecommend(String productId, List parentCategories, List grandChildCategories, Integer number, PageSpec pageSpec, final RecommendCallback callback) {
        // num is always set. prod, cat and xcat are set only when non-empty, so an empty list is
        // omitted rather than sent as an empty array.
        Map parameters = new HashMap() {{
            put("num", number);
            if(productId != null && productId.isEmpty() == false ) {
                put("prod", productId);
            }
            if( parentCategories != null && parentCategories.size() > 0 ) {
                put("cat", parentCategories);
            }
            if( grandChildCategories != null && grandChildCategories.size() > 0 ) {
                put("xcat", grandChildCategories);
            }

            BrandRegistry brandRegistry = BrandRegistry.getInstance();
            // cust is added only when the registry is ready and the stored user id is non-empty.
            if (brandRegistry.getReady() == true) {
                String rcUserId = AppPrefs.getRcUserId();
                if(rcUserId != null && rcUserId.isEmpty() == false) {
                    put("cust", rcUserId);
                }
            }
        }};
        sendRequest("/json/recommend", parameters, pageSpec, callback);
    }

}
