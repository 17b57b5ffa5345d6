package app.product.variation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.product.ProductVariation;

/**
 * One thumbnail of the variation picker. It wraps the variation it was made from.
 */
public class VariationItem {

    @NonNull
    private final ProductVariation variation;

    private VariationItem(@NonNull ProductVariation variation) {
        this.variation = variation;
    }

    public static VariationItem fromVariation(@NonNull ProductVariation variation) {
        return new VariationItem(variation);
    }

    public @NonNull ProductVariation getVariation() {
        return variation;
    }

    public @Nullable String getImageUrl() {
        return variation.getImageUrl();
    }

    /**
     * Product name and size name, one per line. Missing parts are left out.
     */
    public @NonNull String getLabel() {
        StringBuilder label = new StringBuilder();
        String productName = variation.getProductName();
        if (productName != null && !productName.isEmpty()) {
            label.append(productName);
        }
        String sizeName = variation.getSizeName();
        if (sizeName != null && !sizeName.isEmpty()) {
            if (label.length() > 0) {
                label.append('\n');
            }
            label.append(sizeName);
        }
        return label.toString();
    }
}
