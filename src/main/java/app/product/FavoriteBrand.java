/*
 * Holds a favorite brand's id, name and a changeable notice flag. Instances come from parse, which
 * reads a nested favbrand object, or from create, which turns notice on. matchesBrand compares
 * ids, and setNotice changes the flag afterwards.
 */
package app.product;

import android.text.TextUtils;

import app.common.JsonUtils;
import org.json.JSONObject;

/**
 * お気に入りブランドを管理するデータモデルクラス。
 * ブランドID・ブランド名・通知設定フラグを保持し、JSONパースをサポートする。
 */
public class FavoriteBrand {

    private final String brandId;
    private final String brandName;
    /**
     * The only mutable field, changed through setNotice.
     */
    private boolean notice;

    /**
     * コンストラクタ
     * お気に入りブランド情報を初期化する。
     *
     * @param brandId   ブランドID
     * @param brandName ブランド名
     * @param notice    お知らせ有無
     */
    private FavoriteBrand(String brandId, String brandName, boolean notice) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.notice = notice;
    }

    /**
     * ブランドIDとブランド名からの生成
     * 通知設定はデフォルトで有効（true）として作成する。
     *
     * @param brandId ブランドID
     * @param brandName ブランド名
     * @return ブランドインスタンス
     */
    public static FavoriteBrand create(String brandId, String brandName) {
        return new FavoriteBrand(brandId, brandName, true);
    }

    /**
     * JSONオブジェクトをデータモデルのインスタンスに変換する。
     * brand_id と brand_name の両方が必須。notice は 1 で true とする。
     *
     * @param json ブランドJSONデータ
     * @return ブランドインスタンス。無効なJSONの場合はnull
     */
    public static FavoriteBrand parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        // "favbrand" キーから実際のブランドデータを取り出す
        JSONObject favBrandJson = json.optJSONObject("favbrand");
        if (favBrandJson == null) {
            return null;
        }

        final String brandId = JsonUtils.optStringOrNull(favBrandJson, "brand_id");
        final String brandName = JsonUtils.optStringOrNull(favBrandJson, "brand_name");
        if (TextUtils.isEmpty(brandId) || TextUtils.isEmpty(brandName)) {
            return null;
        }

        // Only the value 1 counts as on; a missing key defaults to 0, and values such as 2 are
        // also off.
        final boolean notice = favBrandJson.optInt("notice", 0) == 1;
        return new FavoriteBrand(brandId, brandName, notice);
    }

    public String getBrandId() {
        return this.brandId;
    }

    public String getBrandName() {
        return this.brandName;
    }

    public boolean isNotice() {
        return this.notice;
    }

    public boolean matchesBrand(String brandId) {
        // Compares with equals on the stored id, so a null argument gives false.
        return this.brandId.equals(brandId);
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }
}
