/*
 * Builds an area's list of shop stock from a JSON object. fromJson returns null unless the area
 * code, area name and shop list are all present and at least one shop entry parses. Each entry
 * goes through ShopStock.fromJson, and only the shops that parse are kept.
 */
package app.product;

import java.util.ArrayList;
import java.util.List;

import app.common.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaStock {
    private final String areaCode;
    private final String areaName;
    private final List shopStocks;

    private AreaStock(String areaCode, String areaName, List shopStocks) {
        this.areaCode = areaCode;
        this.areaName = areaName;
        this.shopStocks = shopStocks;
    }

    public static AreaStock fromJson(JSONObject json) {
        if (json == null) return null;
        String areaCode = JsonUtils.optStringOrNull(json, "area_code");
        if (areaCode == null || areaCode.isEmpty()) return null;
        String areaName = JsonUtils.optStringOrNull(json, "area_name");
        if (areaName == null || areaName.isEmpty()) return null;
        JSONArray shopStockJsonArray = json.optJSONArray("shop_stock_list");
        if (shopStockJsonArray == null) return null;
        List shopStocks = new ArrayList();
        for (int i = 0; i < shopStockJsonArray.length(); ++i) {
            // Array elements that are not JSON objects are skipped silently, as are shops that
            // ShopStock.fromJson rejects.
            JSONObject jsonObj = shopStockJsonArray.optJSONObject(i);
            if (jsonObj == null) continue;
            ShopStock stock = ShopStock.fromJson(jsonObj);
            if (stock != null) shopStocks.add(stock);
        }
        // Example: of three entries, if two lack a shop name the area keeps one shop; if all three
        // fail, the whole area is null.
        if (shopStocks.isEmpty()) return null;
        return new AreaStock(areaCode, areaName, shopStocks);
    }

    public String getAreaName() {
        return areaName;
    }

    public List getShopStocks() {
        return shopStocks;
    }
}
