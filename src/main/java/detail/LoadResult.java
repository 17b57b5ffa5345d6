package detail;

import app.common.JsonUtils;
import app.product.Product2;
import app.product.SkuStatusResult;

import org.json.JSONObject;

/**
 * The get_product_detail reply: the product, the SKU status of its variations ("sku_status", in
 * the item-status form that SkuStatusResult.fromJson reads) and the sale flags of the detail
 * screen.
 */
public class LoadResult {
    private final Product2 product;
    private final SkuStatusResult skuStatus;
    private final Boolean sale;
    private final Boolean holdRequestEnabled;
    private final Integer maxQuantity;
    private final String pendingCode;
    private final String pauseParam;
    private final String resumeParam;

    private LoadResult(Product2 product, SkuStatusResult skuStatus, Boolean sale, Boolean holdRequestEnabled,
                       Integer maxQuantity, String pendingCode, String pauseParam, String resumeParam) {
        this.product = product;
        this.skuStatus = skuStatus;
        this.sale = sale;
        this.holdRequestEnabled = holdRequestEnabled;
        this.maxQuantity = maxQuantity;
        this.pendingCode = pendingCode;
        this.pauseParam = pauseParam;
        this.resumeParam = resumeParam;
    }

    /**
     * Returns null when the reply has no usable product or SKU status. Absent flags are false,
     * an absent max_quantity is null.
     */
    public static LoadResult fromJson(JSONObject json) {
        if (json == null) return null;
        JSONObject productObj = json.optJSONObject("product");
        if (productObj == null) return null;
        Product2 product = Product2.fromJson(productObj);
        if (product == null) return null;
        JSONObject skuObj = json.optJSONObject("sku_status");
        if (skuObj == null) return null;
        SkuStatusResult skuStatus = SkuStatusResult.fromJson(skuObj);
        if (skuStatus == null) return null;

        Integer maxQuantity = json.has("max_quantity") && !json.isNull("max_quantity") ? json.optInt("max_quantity") : null;
        return new LoadResult(
                product,
                skuStatus,
                json.optBoolean("is_sale", false),
                json.optBoolean("hold_request_enabled", false),
                maxQuantity,
                JsonUtils.optStringOrNull(json, "pending_code"),
                JsonUtils.optStringOrNull(json, "pause_param"),
                JsonUtils.optStringOrNull(json, "resume_param"));
    }

    public Product2 getProduct() {
        return product;
    }

    public SkuStatusResult getSkuStatus() {
        return skuStatus;
    }

    public Boolean isSale() {
        return sale;
    }

    public Boolean isHoldRequestEnabled() {
        return holdRequestEnabled;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    /**
     * The product code read by the barcode scan, offered for the favourites once.
     */
    public String getPendingCode() {
        return pendingCode;
    }

    /**
     * The texts of the store-stock pause alert; both are needed for the alert to show.
     */
    public String getPauseParam() {
        return pauseParam;
    }

    public String getResumeParam() {
        return resumeParam;
    }
}
