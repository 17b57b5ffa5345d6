/*
 * Holds one product variation read from JSON and identified by a product id together with a
 * variation id. fromJson is the only way to build one because the constructor is private. It
 * returns null unless both ids are non-empty, and every other field is optional. Instances are
 * immutable and Serializable.
 */
package app.product;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

import app.common.JsonUtils;

public class ProductVariation implements Serializable {

    @NonNull
    private final String productId;
    @NonNull
    private final String variationId;

    @Nullable
    private final String productName;
    @Nullable
    private final String colorCode;
    @Nullable
    private final String colorName;
    @Nullable
    private final String sizeCode;
    @Nullable
    private final String sizeName;
    @Nullable
    private final String imageUrl;
    @Nullable
    private final String amsProductId;
    @Nullable
    private final String measure;

    /**
     * requireNonNull guards only the two ids. Their emptiness is already rejected in fromJson
     * before this constructor runs.
     */
    private ProductVariation(@NonNull String productId,
                             @NonNull String variationId,
                             @Nullable String productName,
                             @Nullable String colorCode,
                             @Nullable String colorName,
                             @Nullable String sizeCode,
                             @Nullable String sizeName,
                             @Nullable String imageUrl,
                             @Nullable String amsProductId,
                             @Nullable String measure) {
        Objects.requireNonNull(productId);
        Objects.requireNonNull(variationId);

        this.productId = productId;
        this.variationId = variationId;
        this.productName = productName;
        this.colorCode = colorCode;
        this.colorName = colorName;
        this.sizeCode = sizeCode;
        this.sizeName = sizeName;
        this.imageUrl = imageUrl;
        this.amsProductId = amsProductId;
        this.measure = measure;
    }

    public static @Nullable ProductVariation fromJson(@Nullable JSONObject obj) {
        if (obj == null) {
            return null;
        }

        final String productId = JsonUtils.optStringOrNull(obj, "product_id");
        final String variationId = JsonUtils.optStringOrNull(obj, "variation_id");

        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value are
        // rejected alike. Example: product_id "p1" with no variation_id returns null.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(variationId)) {
            return null;
        }

        // The product name comes only from pvw_view_product_name. Product.fromJson falls back to
        // product_name, but this method does not.
        final String productName = JsonUtils.optStringOrNull(obj, "pvw_view_product_name");
        final String colorCode = JsonUtils.optStringOrNull(obj, "prv_color_code");
        // The colour name comes from "vcb_name" and the size name from "vca_name", not from the
        // color_name and size_name keys that Product reads.
        final String colorName = JsonUtils.optStringOrNull(obj, "vcb_name");
        final String sizeCode = JsonUtils.optStringOrNull(obj, "prv_size_code");
        final String sizeName = JsonUtils.optStringOrNull(obj, "vca_name");
        final String imageUrl = JsonUtils.optStringOrNull(obj, "image_url");
        final String amsProductId = JsonUtils.optStringOrNull(obj, "ams_product_id");
        final String measure = JsonUtils.optStringOrNull(obj, "measure");

        return new ProductVariation(productId, variationId, productName, colorCode,
                colorName, sizeCode, sizeName, imageUrl, amsProductId, measure);
    }


    public @Nullable String getImageUrl() {
        return imageUrl;
    }

    public @Nullable String getMeasure() {
        return measure;
    }

    public @NonNull String getProductId() {
        return productId;
    }

    public @Nullable String getProductName() {
        return productName;
    }

    public @Nullable String getSizeName() {
        return sizeName;
    }

    public @NonNull String getVariationId() {
        return variationId;
    }
}
