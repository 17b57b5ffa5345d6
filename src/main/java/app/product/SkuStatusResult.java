/*
 * Parses a product's SKU status response, either XML read with a pull parser or JSON, into the
 * same result: a status, product ID, favorite flag, point values kept as strings, a list of
 * SkuItem, and the variation IDs from the customer's order history. The XML path takes each field
 * as it appears, with no checks, while the JSON path returns null when required parts are missing.
 * Point strings become ints only through the *Int getters, which read 0 for anything that is not a
 * plain integer.
 */
package app.product;

import android.util.ArrayMap;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkuStatusResult {

    private final String status;
    private final String productId;
    private final String favoriteEnrollment;
    private final String getPoint;
    private final String getPointRsrv;
    private final String getCampaignPoint;
    private final String getCampaignPointRsrv;
    private final List skus;
    /**
     * Variation IDs from the customer's order history, kept apart from the SKUs.
     */
    private final List variationIds;
    private final String errorCode;

    private SkuStatusResult(
            String status,
            String productId,
            String favoriteEnrollment,
            String getPoint,
            String getPointRsrv,
            String getCampaignPoint,
            String getCampaignPointRsrv,
            List skus,
            List variationIds,
            String errorCode
    ) {
        this.status = status;
        this.productId = productId;
        this.favoriteEnrollment = favoriteEnrollment;
        this.getPoint = getPoint;
        this.getPointRsrv = getPointRsrv;
        this.getCampaignPoint = getCampaignPoint;
        this.getCampaignPointRsrv = getCampaignPointRsrv;
        this.skus = skus;
        this.variationIds = variationIds;
        this.errorCode = errorCode;
    }

    /**
     * Integer.parseInt accepts only an optionally signed decimal integer, so "150" gives 150,
     * while "1,500", "12.0" or an empty string give 0, as null does.
     */
    private int parseInt(String number) {
        if (number == null) {
            return 0;
        }
        int result = 0;
        try {
            result = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            // NOP
        }
        return result;
    }

    /**
     * XMLパース
     */
    public static SkuStatusResult parseXml(
            String xml
    ) throws IOException, XmlPullParserException {
        // singles collects top-level values by tag name, and sku is one shared map that is filled
        // again for each sku element.
        final Map singles = new ArrayMap();
        final Map sku = new ArrayMap();
        final List pickedSkus = new ArrayList();
        final List variations = new ArrayList();

        String body = null;
        // Tracks whether the parser is between the orderItem start and end tags, which decides
        // where a variationId goes.
        boolean isOrderItem = false;
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int type = parser.getEventType();
        // Each TEXT event stores its text in body, and each end tag files the most recent text
        // under that tag's name. Start tags matter only for orderItem.
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    switch (parser.getName()) {
                        case "orderItem":
                            isOrderItem = true;
                            break;
                    }
                    break;
                case XmlPullParser.TEXT:
                    body = parser.getText();
                    break;
                case XmlPullParser.END_TAG:
                    String tag = parser.getName();
                    switch (tag) {
                        case "status":
                        case "productId":
                        case "favoriteEnrollment":
                        case "errorCode":
                        case "getPoint":
                        case "getPointRsrv":
                        case "getCampaignPoint":
                        case "getCampaignPointRsrv":
                            // A repeated tag overwrites the earlier value, so the last occurrence
                            // wins.
                            singles.put(tag, body);
                            break;
                        case "variationId":
                            // Inside an order history item the ID is collected as a history entry;
                            // elsewhere it belongs to the SKU being built.
                            if (isOrderItem) {
                                variations.add(body);
                            } else {
                                sku.put(tag, body);
                            }
                            break;
                        case "slpId":
                        case "stock":
                        case "basicPrice":
                        case "specialPrice":
                        case "salePrice":
                        case "memberRankPrice":
                        case "sellClass":
                        case "shippingPlanDate":
                            sku.put(tag, body);
                            body = null;
                            break;
                        case "sku":
                            // fromMap copies the entries into the new item's own fields, so the
                            // shared map can be cleared and filled again for the next sku.
                            pickedSkus.add(SkuItem.fromMap(sku));
                            sku.clear();
                            break;
                        case "orderItem":
                            isOrderItem = false;
                            break;
                    }
                    break;
            }
            type = parser.next();
        }
        // Any value whose tag never appeared is null here.
        String status = (String) singles.get("status");
        String productId = (String) singles.get("productId");
        String favoriteEnrollment = (String) singles.get("favoriteEnrollment");
        String getPoint = (String) singles.get("getPoint");
        String getPointRsrv = (String) singles.get("getPointRsrv");
        String getCampaignPoint = (String) singles.get("getCampaignPoint");
        String getCampaignPointRsrv = (String) singles.get("getCampaignPointRsrv");
        String errorCode = (String) singles.get("errorCode");
        return new SkuStatusResult(
                status,
                productId,
                favoriteEnrollment,
                getPoint,
                getPointRsrv,
                getCampaignPoint,
                getCampaignPointRsrv,
                pickedSkus,
                variations,
                errorCode
        );
    }

    /**
     * The argument must not be null, since optJSONObject is called on it directly. The item object
     * must hold a non-empty productId, a non-empty favoriteEnrollment and a variations object, or
     * null is returned.
     */
    public static SkuStatusResult fromJson(
            JSONObject json
    ) {
        JSONObject item = json.optJSONObject("item");
        if (item == null) return null;
        String productId = JsonUtils.optStringOrNull(item, "productId");
        if (productId == null || productId.isEmpty()) return null;
        String favoriteEnrollment = JsonUtils.optStringOrNull(item, "favoriteEnrollment");
        if (favoriteEnrollment == null || favoriteEnrollment.isEmpty()) return null;
        JSONObject variationRoot = item.optJSONObject("variations");
        if (variationRoot == null) return null;
        JSONArray skuArray = variationRoot.optJSONArray("sku");
        // The sku value may be a single object rather than an array. It is wrapped in a
        // one-element array so that both shapes go through the same loop below.
        if (skuArray == null) {
            JSONObject skuObj = variationRoot.optJSONObject("sku");
            if (skuObj == null) return null;
            skuArray = new JSONArray();
            skuArray.put(skuObj);
        }
        List skus = new ArrayList();
        for (int i = 0; i < skuArray.length(); ++i) {
            JSONObject skuObj = skuArray.optJSONObject(i);
            if (skuObj == null) continue;
            // Non-object elements and SKUs that SkuItem.fromJson rejects are skipped, so an item
            // whose every SKU is invalid still parses, with an empty list.
            SkuItem sku = SkuItem.fromJson(skuObj);
            if (sku != null) {
                skus.add(sku);
            }
        }
        // The point values are read from the top-level object, not from item.
        String getPoint = JsonUtils.optStringOrNull(json, "getPoint");
        String getPointRsrv = JsonUtils.optStringOrNull(json, "getPointRsrv");
        String getCampaignPoint = JsonUtils.optStringOrNull(json, "getCampaignPoint");
        String getCampaignPointRsrv = JsonUtils.optStringOrNull(json, "getCampaignPointRsrv");
        // The customer object, its histories and the orderItem array are all optional; if any
        // level is missing, the list stays empty.
        List variationIds = new ArrayList();
        JSONObject customer = json.optJSONObject("customer");
        if (customer != null) {
            JSONObject histories = customer.optJSONObject("histories");
            if (histories != null) {
                JSONArray orderItem = histories.optJSONArray("orderItem");
                if (orderItem != null) {
                    for (int i = 0; i < orderItem.length(); ++i) {
                        JSONObject orderObj = orderItem.optJSONObject(i);
                        if (orderObj == null) continue;
                        String variationId = JsonUtils.optStringOrNull(orderObj, "variationId");
                        if (variationId == null || variationId.isEmpty()) continue;
                        // History entries for this product's own variations are skipped by prefix:
                        // with productId "A100", the ID "A100-01" is left out and "B200-01" is
                        // kept.
                        if (variationId.startsWith(productId)) continue;
                        variationIds.add(variationId);
                    }
                }
            }
        }
        // This path reads no status or error code, so the status is always "0" and errorCode is
        // null.
        return new SkuStatusResult(
                "0",
                productId,
                favoriteEnrollment,
                getPoint,
                getPointRsrv,
                getCampaignPoint,
                getCampaignPointRsrv,
                skus,
                variationIds,
                null
        );
    }

    public int getCampaignPointInt() {
        // Each *Int getter parses the stored string on every call; see parseInt for what reads as
        // 0.
        return parseInt(getCampaignPoint);
    }

    public int getCampaignPointRsrvInt() {
        return parseInt(getCampaignPointRsrv);
    }

    public String getFavoriteEnrollment() {
        return favoriteEnrollment;
    }

    public int getPointInt() {
        return parseInt(getPoint);
    }

    public int getPointRsrvInt() {
        return parseInt(getPointRsrv);
    }

    public List getSkus() {
        return skus;
    }

    public List getVariationIds() {
        return variationIds;
    }

}
