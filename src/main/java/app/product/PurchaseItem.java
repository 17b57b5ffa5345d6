/*
 * Parses one purchase history entry from JSON into strings for the date, brand code, shop, colour,
 * size, amount, quantity, item name, item code, URL and variation id. It also holds a numeric
 * display-suppression value that the constructor derives. fromJson requires a purchase date and a
 * brand code; every other field may be null. Display getters reformat the date and item code and
 * resolve the brand name through BrandRegistry. getReviewUrl builds a review-submission path whose
 * token joins an MD5 digest, made by md5Hex and toHex, with the hex-encoded parameters.
 */
package app.product;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;

import org.json.JSONObject;

import app.common.DateUtils;
import app.common.JsonUtils;
import app.common.Logger;
import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.config.StringRes;

public class PurchaseItem implements Serializable {
    public String getAmount() { return amount; }
    /**
     * A suppression value of exactly 0 gives null. Any other value, including the null stored for
     * a negative flag, gives StringRes.defaultMaxQuantity. For example, flag "0" gives null, while
     * "2" or "-1" gives the default.
     */
    public Integer getMaxQuantity() { return suppressValue != null && suppressValue == 0 ? null : StringRes.defaultMaxQuantity; }
    public Integer getSuppressValue() { return suppressValue; }


    private final String purchaseDate; // 購入日(yyyy-MM-dd)
    private final String brandCode;    // ブランドコード
    private final String shopName;          // 店名
    private final String itemColor;    // カラー
    private final String itemSize;     // サイズ
    private final String amount;       // 金額
    private final String quantity;     // 数量
    private final String itemName;         // 商品名
    private final String itemCode;         // 商品コード
    private final String itemUrl;          // 商品ページ
    private final String suppressFlag;     // 表示抑制フラグ
    private final String variationId;
    private final Integer suppressValue;    // 表示抑制フラグの数値（負なら null）


    private PurchaseItem(
            String purchaseDate,
            String brandCode,
            String shopName,
            String itemColor,
            String itemSize,
            String amount,
            String quantity,
            String itemName,
            String itemCode,
            String itemUrl,
            String suppressFlag,
            String variationId) {
        this.purchaseDate = purchaseDate;
        this.brandCode = brandCode;
        this.shopName = shopName;
        this.itemColor = itemColor;
        this.itemSize = itemSize;
        this.amount = amount;
        this.quantity = quantity;
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.itemUrl = itemUrl;
        this.suppressFlag = suppressFlag;
        this.variationId = variationId;
        // A missing flag counts as 0 (not suppressed), as in Product2. parseInt throws
        // NumberFormatException for a non-numeric flag, and fromJson lets it propagate. Negative
        // values are stored as null.
        int tempSuppressValue = suppressFlag == null ? 0 : Integer.parseInt(suppressFlag);
        Integer suppressValue;
        if (tempSuppressValue < 0) {
            suppressValue = null;
        } else {
            suppressValue = tempSuppressValue;
        }
        this.suppressValue = suppressValue;
    }


    private static String md5Hex(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // Any exception, such as MD5 being unavailable, is logged and turned into a null
            // return.
            return toHex(input, md).toString();
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    public static PurchaseItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String purchaseDate = JsonUtils.optStringOrNull(json, "purchase_date");
        // Entries without a purchase date or brand code are dropped by returning null, so callers
        // must expect null.
        if (purchaseDate == null || purchaseDate.isEmpty()) return null;
        String itemBrandCode = JsonUtils.optStringOrNull(json, "item_brand_code");
        if (itemBrandCode == null || itemBrandCode.isEmpty()) return null;
        String shopName = JsonUtils.optStringOrNull(json, "shop_name");
        String itemColor = JsonUtils.optStringOrNull(json, "item_color");
        String itemSize = JsonUtils.optStringOrNull(json, "item_size");
        String amount = JsonUtils.optStringOrNull(json, "amount");
        String quantity = JsonUtils.optStringOrNull(json, "qty");
        String itemName = JsonUtils.optStringOrNull(json, "item_name");
        String itemCode = JsonUtils.optStringOrNull(json, "item_code");
        String itemUrl = JsonUtils.optStringOrNull(json, "item_url");
        String suppressFlag = JsonUtils.optStringOrNull(json, "pvw_display_suppress");
        String variationId = JsonUtils.optStringOrNull(json, "variation_id");

        return new PurchaseItem(purchaseDate,
                itemBrandCode,
                shopName,
                itemColor,
                itemSize,
                amount,
                quantity,
                itemName,
                itemCode,
                itemUrl,
                suppressFlag,
                variationId);
    }

    private static StringBuilder toHex(String input, MessageDigest messageDigest) {
        // getBytes() here uses the platform default charset, whereas getReviewUrl encodes the
        // token parameters as UTF-8.
        byte[] digest = messageDigest.digest(input.getBytes());
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xFF turns the signed byte into 0–255, so -1 becomes "ff" rather than a
            // sign-extended value. A single digit such as "a" is padded to "0a", so each byte
            // yields exactly two characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString;
    }

    public String getBrandName()
    {
        // Looks up the stored brand code in BrandRegistry's code-to-name table on each call;
        // nothing is cached here.
        return (String) BrandRegistry.getInstance().getCodeToName().get(this.brandCode);
    }

    public String getItemColor()
    {
        return itemColor;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemSize()
    {
        return itemSize;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    /**
     * 商品コードを "M" + 10桁幅の形式で返す
     */
    public String getFormattedSizeCode() {
        if (itemCode == null) return null;
        // %10s left-pads with spaces to width 10 and never truncates. So "12345" gives "M
        // 12345", and a 12-character code follows the M in full.
        return String.format("M%10s", itemCode);
    }

    /**
     * 例: "2020/7/4"
     */
    public String getPurchaseDateSlashed() {
        // The stored text must be in yyyy-MM-dd form, and the output drops leading zeros from the
        // month and day.
        return DateUtils.formatDate(DateUtils.parseDate(purchaseDate, "yyyy-MM-dd"), "yyyy/M/d");
    }

    public String getPurchaseDateText() {
        return purchaseDate;
    }

    public Date getPurchaseDate() {
        return DateUtils.parseDate(purchaseDate, "yyyy-MM-dd");
    }

    public String getQuantity() {
    return quantity;
    }

    /**
     * レビュー投稿URL
     **/
    public String getReviewUrl() {
        String variationId = this.getVariationId();
        if (variationId == null) {
            return null;
        }

        String dateText = DateUtils.formatDate(new Date(), "yyyyMMdd");

        BrandRegistry brandRegistry = BrandRegistry.getInstance();
        // A review URL needs three things: a variation id, BrandRegistry reporting ready, and a
        // stored user id from AppPrefs. If any is missing, the result is null.
        boolean rcEnabled = brandRegistry.getReady();
        String rcUserId;
        if (rcEnabled) {
            rcUserId = AppPrefs.getRcUserId();
        } else {
            rcUserId = null;
        }
        if (rcUserId == null) {
            return null;
        }
        // maxage is fixed at 30, and the date is today's in yyyyMMdd form, so the token changes
        // daily.
        String bvUserToken = String.format("date=%s&maxage=30&userid=%s", dateText, rcUserId);
        byte[] bvUserTokenBytes = bvUserToken.getBytes(StandardCharsets.UTF_8);

        // token = MD5(shared key + parameters) followed by the hex-encoded parameters
        StringBuilder builder = new StringBuilder();
        for (byte dataByte : bvUserTokenBytes) {
            // %02x yields two lower-case hex digits per UTF-8 byte, for example "64" for 'd'.
            // Formatter treats a negative byte as unsigned 8-bit, so it also gives two digits.
            String hexString = String.format("%02x", dataByte);
            builder.append(hexString);
        }
        // The product id is the variation id with "01" appended, and the campaign id carries the
        // same date as the token.
        String text = String.format("/container.html?bvaction=rr_submit_review&bvcampaignId=store-mypage_%s&bvproductId=%s01&bvuserToken=%s", dateText, variationId, md5Hex("YOUR_SHARED_KEY" + bvUserToken) + builder.toString());

        return text;
    }

    public String getShopName() {
        return this.shopName;
    }

    public String getVariationId() {
        return variationId;
    }
}
