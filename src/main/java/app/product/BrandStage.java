/*
 * Holds one brand id and a numeric member stage read from JSON; parse builds it and returns null
 * when brand_id is missing or empty.
 */
package app.product;

import org.json.JSONObject;

import app.common.JsonUtils;

public class BrandStage {
    private final String brandId;
    private final int memberStage;

    private BrandStage(
            String brandId,
            int memberStage
    ) {
        this.brandId = brandId;
        this.memberStage = memberStage;
    }

    public static BrandStage parse(JSONObject json) {
        // brand_id
        String brandId = JsonUtils.optStringOrNull(json, "brand_id");
        if (brandId == null || brandId.isEmpty()) {
            return null;
        }
        // member_stage
        int memberStage = json.optInt("member_stage", 0);
        // member_stage defaults to 0 when absent or not numeric, so a stage of 0 cannot be told
        // apart from a missing one.
        return new BrandStage(brandId, memberStage);
    }

    public String getBrandId() {
        return brandId;
    }

    public int getMemberStage() {
        return memberStage;
    }
}
