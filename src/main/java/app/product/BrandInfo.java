/*
 * Parses a brand id and name from JSON into an immutable Serializable value; the constructor is
 * private, so parse is the only way to build one.
 */
package app.product;

import java.io.Serializable;

import org.json.JSONObject;

import app.common.JsonUtils;

public class BrandInfo implements Serializable {
    private final String brandId;
    private final String brandName;

    private BrandInfo(
            String brandId,
            String brandName
    ) {
        this.brandId = brandId;
        this.brandName = brandName;
    }



    public static /* nullable */ BrandInfo parse(JSONObject json) {
        // brand_id
        String brandId = JsonUtils.optStringOrNull(json, "brand_id");
        // brand_name
        String brandName = JsonUtils.optStringOrNull(json, "brand_name");
        // detecting error.
        if (brandId == null || brandId.isEmpty()) {
            // Only the id is required: a missing or empty brand_id gives null, while a missing
            // brand_name just leaves the name null.
            return null;
        }
        return new BrandInfo(brandId, brandName);
    }

    /** ブランドID */
    public String getBrandId() {
        return brandId;
    }
    /** ブランド名 */
    public String getBrandName() {
        return brandName;
    }
}
