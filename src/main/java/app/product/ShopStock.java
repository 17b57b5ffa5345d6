/*
 * Describes one shop's stock of one variation, with address, hours, coordinates and an optional
 * distance, parsed from JSON. fromJson is strict: every text field, both coordinates and the
 * variation ID must be present, and any gap returns null, after which AreaStock leaves that shop
 * out. The raw stock count is kept, and getStockStatus turns it into a display label. The class is
 * Serializable, so its fields must stay serializable types.
 */
package app.product;

import java.io.Serializable;
import java.util.Locale;

import app.common.JsonUtils;

import org.json.JSONObject;

public class ShopStock implements Serializable {
    private final String shopId;
    private final String shopName;
    private final String shopHours;
    private final Boolean holdAcceptFlag;
    private final String zip;
    private final String address1;
    private final String address2;
    private final String address3;
    private final String address4;
    private final String tel;
    private final Double latitude;
    private final Double longitude;
    private final Double distance;
    private final String variationId;
    private final Integer stock;

    private ShopStock(String shopId, String shopName, String shopHours, Boolean holdAcceptFlag, String zip, String address1, String address2, String address3, String address4, String tel, Double latitude, Double longitude, Double distance, String variationId, Integer stock) {
        this.shopId = shopId;
        this.shopName = shopName;
        this.shopHours = shopHours;
        this.holdAcceptFlag = holdAcceptFlag;
        this.zip = zip;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.address4 = address4;
        this.tel = tel;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.variationId = variationId;
        this.stock = stock;
    }

    /**
     * Each required string is rejected when null or empty, checked in field order, and the first
     * failure ends parsing with null.
     */
    public static ShopStock fromJson(JSONObject json) {
        if (json == null) return null;
        String shopId = JsonUtils.optStringOrNull(json, "shop_id");
        if (shopId == null || shopId.isEmpty()) return null;
        String shopName = JsonUtils.optStringOrNull(json, "shop_name");
        if (shopName == null || shopName.isEmpty()) return null;
        String shopHours = JsonUtils.optStringOrNull(json, "shop_hours");
        if (shopHours == null || shopHours.isEmpty()) return null;
        // optBoolean yields false when the flag is absent or cannot be read as a boolean, so
        // holdAcceptFlag is never null.
        Boolean holdAcceptFlag = json.optBoolean("shop_hold_accept_flg");
        String zip = JsonUtils.optStringOrNull(json, "shop_zip");
        if (zip == null || zip.isEmpty()) return null;
        String address1 = JsonUtils.optStringOrNull(json, "shop_address1");
        if (address1 == null || address1.isEmpty()) return null;
        String address2 = JsonUtils.optStringOrNull(json, "shop_address2");
        if (address2 == null || address2.isEmpty()) return null;
        String address3 = JsonUtils.optStringOrNull(json, "shop_address3");
        if (address3 == null || address3.isEmpty()) return null;
        String address4 = JsonUtils.optStringOrNull(json, "shop_address4");
        if (address4 == null || address4.isEmpty()) return null;
        String tel = JsonUtils.optStringOrNull(json, "shop_tel");
        if (tel == null || tel.isEmpty()) return null;
        // -1 is the fallback for an absent or non-numeric coordinate. The check rejects it and
        // also any real negative value, so only zero or positive coordinates are accepted.
        double latitudeD = json.optDouble("latitude", -1);
        if (latitudeD < 0) return null;
        double longitudeD = json.optDouble("longitude", -1);
        if (longitudeD < 0) return null;
        Double latitude = latitudeD;
        Double longitude = longitudeD;
        // Distance ends up null when the key is absent, JSON null, unreadable (the -1 fallback) or
        // negative. For example, -3.5 becomes null and 1.2 stays 1.2.
        Double distance = json.has("distance") && !json.isNull("distance")
                ? (Double) json.optDouble("distance", -1)
                : null;
        if (distance != null && distance < 0) distance = null;
        String variationId = JsonUtils.optStringOrNull(json, "variation_id");
        if (variationId == null || variationId.isEmpty()) return null;
        // A missing stock count defaults to 0, which getStockStatus reports as sold out.
        Integer stock = json.optInt("stock", 0);
        return new ShopStock(
                shopId,
                shopName,
                shopHours,
                holdAcceptFlag,
                zip,
                address1,
                address2,
                address3,
                address4,
                tel,
                latitude,
                longitude,
                distance,
                variationId,
                stock
        );
    }

    public Double getDistance() {
        return distance;
    }

    public String getAddress() {
        // Joins the four address parts with no separator; fromJson guarantees that each part is
        // non-empty.
        return String.format(Locale.US, "%s%s%s%s", address1, address2, address3, address4);
    }

    public Boolean getHoldAcceptFlag() {
        return holdAcceptFlag;
    }

    public String getShopHours() {
        return shopHours;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStockStatus() {
        // Example: stock 7 gives "○ 在庫あり", 3 gives "△ 在庫残り僅か", and 0 or less gives "× SOLD OUT".
        if (stock >= 5) return "○ 在庫あり";
        else if (stock >= 1) return "△ 在庫残り僅か";
        else return "× SOLD OUT";
    }

    public String getVariationId() {
        return variationId;
    }
}
