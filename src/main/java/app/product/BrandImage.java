/*
 * Pairs a brand id with an image URL parsed from JSON, plus a Bitmap slot that starts empty. The
 * slot is filled through setImage, and hasImage reports whether it has been filled. parse builds
 * an instance only when both brand_id and image_url are non-empty.
 */
package app.product;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.common.JsonUtils;
import org.json.JSONObject;

public class BrandImage {

    private final String brandId;
    private final String imageUrl;
    /**
     * The only mutable field; it stays null until setImage is called.
     */
    private Bitmap image;

    /**
     * コンストラクタ
     * ブランド画像を初期化する。
     *
     * @param brandId     ブランドID
     * @param imageUrl    画像URL
     */
    private BrandImage(String brandId, String imageUrl) {
        this.brandId = brandId;
        this.imageUrl = imageUrl;
        this.image = null;
    }

    /**
     * JSONオブジェクトをデータモデルのインスタンスに変換する。
     *
     * @param jsonObject ブランド画像JSONデータ
     * @return ブランド画像インスタンス
     */
    public static BrandImage parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        final String brandId = JsonUtils.optStringOrNull(jsonObject, "brand_id");
        final String imageUrl = JsonUtils.optStringOrNull(jsonObject, "image_url");

        // TextUtils.isEmpty treats null and "" alike, so a missing or empty value in either field
        // yields null.
        return !TextUtils.isEmpty(brandId) && !TextUtils.isEmpty(imageUrl) ?
                new BrandImage(brandId, imageUrl) : null;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasImage() {
        return image != null;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
