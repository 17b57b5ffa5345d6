package app.product;

import java.io.Serializable;

import org.json.JSONObject;

import app.common.JsonUtils;

/**
 * 商品画像情報
 */
public class ProductImage implements Serializable {

    /** 画像のURL（JSON項目：image_url） */
    private final String imageUrl;

    /** モデルの身長（JSON項目：model_height） */
    private final String modelHeight;

    /** モデルの着用サイズ（JSON項目：model_wear_size） */
    private String modelWearSize;

    /**
     * コンストラクタ
     *
     * @param imageUrl 画像のURL（JSON項目：image_url）
     * @param modelHeight モデルの身長（JSON項目：model_height）
     * @param modelWearSize モデルの着用サイズ（JSON項目：model_wear_size）
     */
    private ProductImage(String imageUrl, String modelHeight, String modelWearSize) {
        // 画像のURL
        this.imageUrl = imageUrl;
        // モデルの身長
        this.modelHeight = modelHeight;
        // モデルの着用サイズ
        this.modelWearSize = modelWearSize;
    }

    /**
     * JSONオブジェクトを変換する。
     *
     * @param obj 変換対象のJSONオブジェクト
     * @return 変換後のProductImageインスタンス
     */
    public static ProductImage fromJson(JSONObject obj) {
        // JSONオブジェクトがない場合（main_image なしなど）は null を返す
        if (obj == null) {
            return null;
        }

        // 画像のURL（JSON項目：image_url）
        String imageUrl = JsonUtils.optStringOrNull(obj, "image_url");

        // モデルの身長（JSON項目：model_height）
        String modelHeight = JsonUtils.optStringOrNull(obj, "model_height");

        // モデルの着用サイズ（JSON項目：model_wear_size）
        String modelWearSize = JsonUtils.optStringOrNull(obj, "model_wear_size");

        // このクラスのインスタンスを生成して返す
        return new ProductImage(imageUrl, modelHeight, modelWearSize);
    }

    /**
     * 画像のURLを取得する。
     *
     * @return 画像のURL
     */
    public String getImageUrl() {
        // fromJson returns null only without a JSON object; an image object without image_url
        // still gives an instance, so a null URL does not mean a null image.
        return imageUrl;
    }

    /**
     * モデルの身長を取得する。
     *
     * @return モデルの身長
     */
    public String getModelHeight() {
        // This is the raw string from JSON; no unit or number parsing is applied.
        return modelHeight;
    }

    /**
     * モデルの着用サイズを取得する。
     *
     * @return モデルの着用サイズ
     */
    public String getModelWearSize() {
        // This is the raw string from JSON and may be null when model_wear_size is absent.
        return modelWearSize;
    }
}
