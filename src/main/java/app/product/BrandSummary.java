package app.product;

import app.common.JsonUtils;
import org.json.JSONObject;

/**
 * ブランドの簡易情報（ID・ブランド名）を保持するデータモデルクラス。
 */
public class BrandSummary {

    /**
     * There are no getters, so these values are read only inside this class.
     */
    private final String brandId;
    private final String brandName;

    /**
     * コンストラクタ
     * ブランドの簡易情報を初期化する。
     *
     * @param brandId ブランドID
     * @param brandName ブランド名
     */
    private BrandSummary(String brandId, String brandName) {
        this.brandId = brandId;
        this.brandName = brandName;
    }

    /**
     * JSONオブジェクトをデータモデルのインスタンスに変換する。
     * brand_id と brand_name が存在しない場合は null を返す。
     *
     * @param json ブランドJSONデータ
     * @return ブランドインスタンス。無効な JSON の場合は null
     */
    public static BrandSummary parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        final String brandId = JsonUtils.optStringOrNull(json, "brand_id");
        final String brandName = JsonUtils.optStringOrNull(json, "brand_name");
        // Both fields must be non-empty, otherwise the entry is rejected with null.
        if (brandId == null || brandId.isEmpty() || brandName == null || brandName.isEmpty()) {
            return null;
        }

        return new BrandSummary(brandId, brandName);
    }
}
