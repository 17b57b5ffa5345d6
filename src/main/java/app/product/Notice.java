/*
 * Turns the push_request_list array into Notice objects, one for each entry that has both a
 * product id and a variation id. The other four fields are optional strings that stay null when
 * absent. Notice instances are immutable and only parseList creates them.
 */
package app.product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.JsonUtils;

/**
 * One push request (sale-start or restock alert) of get_user_push_request's push_request_list.
 * The product and variation ids identify the request, also when it is deleted.
 */
public class Notice {
    private final String productId;
    private final String variationId;
    private final String brandName;
    private final String fromDate;
    private final String toDate;
    private final String imageUrl;

    private Notice(String productId, String variationId, String brandName, String fromDate, String toDate, String imageUrl) {
        this.productId = productId;
        this.variationId = variationId;
        this.brandName = brandName;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.imageUrl = imageUrl;
    }

    /**
     * Entries that are not objects or lack product_id or variation_id are skipped.
     */
    public static List parseList(JSONArray array) {
        // The array must not be null, since its length is read directly. The result is never null:
        // an array of only invalid entries gives an empty list.
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            String productId = JsonUtils.optStringOrNull(json, "product_id");
            String variationId = JsonUtils.optStringOrNull(json, "variation_id");
            // An empty id is rejected just like a missing one, and one valid id alone is not
            // enough.
            if (productId == null || productId.isEmpty() || variationId == null || variationId.isEmpty()) {
                continue;
            }
            list.add(new Notice(
                    productId,
                    variationId,
                    JsonUtils.optStringOrNull(json, "brand_name"),
                    JsonUtils.optStringOrNull(json, "from_date"),
                    JsonUtils.optStringOrNull(json, "to_date"),
                    JsonUtils.optStringOrNull(json, "image_url")));
        }
        return list;
    }

    /**
     * 商品ID（product_id）
     */
    public String getId() {
        // Never null or empty, because parseList skips entries without product_id.
        return productId;
    }

    /**
     * バリエーションID（variation_id）。削除要求でも variation_id として送られる。
     */
    public String getDate() {
        return variationId;
    }

    /**
     * ブランド名（brand_name）
     */
    public String getName() {
        return brandName;
    }

    /**
     * The from and to dates are the raw strings of the reply, or null when absent.
     */
    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    /**
     * 商品画像のパス（image_url）。一覧で商品画像として読み込まれる。
     */
    public String getMessage() {
        return imageUrl;
    }
}
