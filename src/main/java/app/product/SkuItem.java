/*
 * Models one SKU of a product. Prices, stock and shipping date are held as raw strings and turned
 * into numbers only when read. An item is built either from a string map filled by the XML parser
 * in SkuStatusResult or from a JSON object, and only the JSON path checks for required fields. The
 * constructor picks the price to apply once, and getDisplayPrice weighs that choice against the
 * basic price.
 */
package app.product;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.common.DateUtils;
import app.common.JsonUtils;

import org.json.JSONObject;

public class SkuItem {

    private final String variationId;
    private final String slpId;
    private final String stock;
    private final String basicPrice;
    private final String specialPrice;
    private final String salePrice;
    private final String memberRankPrice;
    private final String sellClass;
    private final String shippingPlanDate;
    /**
     * Chosen once in the constructor and never worked out again; 0 means no discounted price is
     * set.
     */
    private final int appliedPrice;
    /**
     * True only when the applied price came from the member rank price.
     */
    private final boolean memberRankApplied;

    /**
     * コンストラクタ
     */
    private SkuItem(
            String variationId,
            String slpId,
            String stock,
            String basicPrice,
            String specialPrice,
            String salePrice,
            String memberRankPrice,
            String sellClass,
            String shippingPlanDate
    ) {
        this.variationId = variationId;
        this.slpId = slpId;
        this.stock = stock;
        this.basicPrice = basicPrice;
        this.specialPrice = specialPrice;
        this.salePrice = salePrice;
        this.memberRankPrice = memberRankPrice;
        this.sellClass = sellClass;
        this.shippingPlanDate = shippingPlanDate;

        // The getters below parse the fields assigned just above, so these steps must stay after
        // the assignments. Priority goes to the member rank price, then the sale price, then the
        // special price, and a price of 0 or less counts as unset. Example: member rank "0", sale
        // "1200" and special "1500" give an applied price of 1200 and memberRankApplied false.
        boolean isMemberRank;
        int applied;
        int memberRank = getMemberRankPrice();
        int sale = getSalePrice();
        int special = getSpecialPrice();
        if (memberRank > 0) {
            isMemberRank = true;
            applied = memberRank;
        } else if (sale > 0) {
            isMemberRank = false;
            applied = sale;
        } else if (special > 0) {
            isMemberRank = false;
            applied = special;
        } else {
            isMemberRank = false;
            applied = 0;
        }
        appliedPrice = applied;
        memberRankApplied = isMemberRank;
    }

    /**
     * Null gives 0 directly. Otherwise NumberFormat, in the default locale, reads a leading
     * number, so "12abc" gives 12. Text with no leading number, including an empty string, throws
     * ParseException, which is swallowed and leaves 0.
     */
    private int parsePrice(String s) {
        if (s == null) return 0;
        int result = 0;
        try {
            result = NumberFormat.getInstance().parse(s).intValue();
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * インスタンス生成
     *
     * @param map 生成に必要なデータ
     * @return SkuItem
     */
    public static SkuItem fromMap(
            Map map
    ) {
        // Keys that match no case are ignored, and absent keys leave their field null. No field is
        // checked, so a map missing every key still yields an item with all prices 0.
        String variationId = null;
        String slpId = null;
        String stock = null;
        String basicPrice = null;
        String specialPrice = null;
        String salePrice = null;
        String memberRankPrice = null;
        String sellClass = null;
        String shippingPlanDate = null;
        // The map must hold String keys and values; a value that is not a String fails with
        // ClassCastException when it is read into value.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case "variationId":
                    variationId = value;
                    break;
                case "slpId":
                    slpId = value;
                    break;
                case "stock":
                    stock = value;
                    break;
                case "basicPrice":
                    basicPrice = value;
                    break;
                case "specialPrice":
                    specialPrice = value;
                    break;
                case "salePrice":
                    salePrice = value;
                    break;
                case "memberRankPrice":
                    memberRankPrice = value;
                    break;
                case "sellClass":
                    sellClass = value;
                    break;
                case "shippingPlanDate":
                    shippingPlanDate = value;
            }
        }
        return new SkuItem(
                variationId,
                slpId,
                stock,
                basicPrice,
                specialPrice,
                salePrice,
                memberRankPrice,
                sellClass,
                shippingPlanDate
        );
    }

    /**
     * Unlike fromMap, this returns null for a SKU whose variation ID, SLP ID, stock or basic price
     * is missing or empty. The discount prices may be absent, and each is then parsed as 0.
     */
    public static SkuItem fromJson(JSONObject json) {
        String variationId = JsonUtils.optStringOrNull(json, "variationId");
        if (variationId == null || variationId.isEmpty()) return null;
        String slpId = JsonUtils.optStringOrNull(json, "slpId");
        if (slpId == null || slpId.isEmpty()) return null;
        String stock = JsonUtils.optStringOrNull(json, "stock");
        if (stock == null || stock.isEmpty()) return null;
        String basicPrice = JsonUtils.optStringOrNull(json, "basicPrice");
        if (basicPrice == null || basicPrice.isEmpty()) return null;
        String specialPrice = JsonUtils.optStringOrNull(json, "specialPrice");
        String salePrice = JsonUtils.optStringOrNull(json, "salePrice");
        String memberRankPrice = JsonUtils.optStringOrNull(json, "memberRankPrice");
        String sellClass = JsonUtils.optStringOrNull(json, "sellClass");
        // An empty sellClass or shippingPlanDate is stored as null, so the getters treat an empty
        // value the same as a missing one.
        if (sellClass != null && sellClass.isEmpty()) sellClass = null;
        String shippingPlanDate = JsonUtils.optStringOrNull(json, "shippingPlanDate");
        if (shippingPlanDate != null && shippingPlanDate.isEmpty()) shippingPlanDate = null;
        return new SkuItem(
                variationId,
                slpId,
                stock,
                basicPrice,
                specialPrice,
                salePrice,
                memberRankPrice,
                sellClass,
                shippingPlanDate
        );
    }

    /**
     * 通常価格取得
     *
     * @return 通常価格
     */
    public int getBasicPrice() {
        return parsePrice(basicPrice);
    }

    /**
     * 適用価格取得
     *
     * @return 適用価格
     */
    public int getAppliedPrice() {
        return appliedPrice;
    }

    /**
     * 会員ランク別価格取得
     *
     * @return 会員ランク別価格
     */
    public int getMemberRankPrice() {
        return parsePrice(memberRankPrice);
    }

    /**
     * 適用価格取得
     * 適用価格を使いつつも実際の価格が通常価格より小さい場合に適用
     *
     * @return 商品に適用すべき価格
     */
    public int getDisplayPrice() {
        // Example: basic 2000 with applied 1200 gives 1200, while applied 2500 or 0 gives 2000, so
        // the result is never above the basic price.
        int basic = getBasicPrice();
        int applied = appliedPrice;
        if (applied == 0 || applied >= basic) {
            return basic;
        } else {
            return applied;
        }
    }

    /**
     * セール価格取得
     *
     * @return セール価格
     */
    public int getSalePrice() {
        return parsePrice(salePrice);
    }

    /**
     * 販売分類取得
     *
     * @return 販売分類
     */
    public String getSellClass() {
        return sellClass;
    }

    public Date getShippingPlanDate() {
        if (shippingPlanDate == null) return null;
        // The stored string is read by DateUtils.parseDate with the pattern "yyyyMMdd": a
        // four-digit year followed by a two-digit month and day.
        return DateUtils.parseDate(shippingPlanDate, "yyyyMMdd");
    }

    /**
     * 特別特価取得
     * <p>
     * {@link SkuItem#specialPrice}を数値にしたものを返す。
     *
     * @return 特別特価
     */
    public int getSpecialPrice() {
        return parsePrice(specialPrice);
    }

    /**
     * SLP_ID取得
     *
     * @return SLP_ID
     */
    public String getSlpId() {
        return slpId;
    }

    /**
     * 在庫取得
     * <p>
     * {@link SkuItem#stock}を数値にしたものを返す。
     *
     * @return 在庫数。{@link SkuItem#stock}が数値でない場合は0。
     */
    public int getStockCount() {
        return parsePrice(stock);
    }

    public String getStockLabel() {
        int stockCount = getStockCount();
        // Example: a count of 0 gives "在庫なし", 3 gives "残り3点", 5 gives "残り5点", and 6 or more gives
        // "在庫あり".
        if (stockCount == 0) return "在庫なし";
        else if (stockCount <= 5) return String.format(Locale.US, "残り%d点", stockCount);
        else return "在庫あり";
    }

    /**
     * バリエーションID取得
     *
     * @return バリエーションID
     */
    public String getVariationId() {
        return variationId;
    }

    public boolean isMemberRankApplied() {
        return memberRankApplied;
    }

    public boolean matchesVariationId(String targetVariationId) {
        // equals is called on the argument, so it must not be null. If this item's variationId is
        // null, the result is simply false.
        return targetVariationId.equals(variationId);
    }

}
