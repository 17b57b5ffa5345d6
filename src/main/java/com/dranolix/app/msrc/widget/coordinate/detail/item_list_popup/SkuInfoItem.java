/*
 * Builds the single text label for a SKU row from the pricing record and the catalog's variation
 * id: a bracketed code, then the matching color and size names.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import app.product.ColorVariant;
import app.product.ProductPricing;
import app.product.ProductVariant;
import app.snap.ProductItem;

class SkuInfoItem extends ListItem {
    private final ProductItem catalog;
    private final ProductPricing item;

    SkuInfoItem(final ProductItem catalog, final ProductPricing item) {
        this.catalog = catalog;
        this.item = item;
    }

    @Override
    ViewType getViewType() {
        return ViewType.SKU_INFO_CELL;
    }

    /**
     * Example: code "A1", color "Navy" and size "M" give "【A1】Navy・M". An empty code and no
     * matching variant give "".
     */
    public String getSkuLabel() {
        String sku = "";
        // This value is tested with isEmpty, so it is expected to be non-null.
        final String skuCode = item.getImageUrl();
        if (!skuCode.isEmpty()) {
            sku = "【" + skuCode + "】";
        }

        String active = "";
        final String cartItemId = catalog.getVariationId();
        // Both lookups use the catalog's variation id. The color and size part is added only when
        // both lookups succeed.
        final ColorVariant colorVariant = item.findColorBySize(cartItemId);
        final ProductVariant sizeVariant = item.findSize(cartItemId);
        if (colorVariant != null && sizeVariant != null) {
            String colorName = colorVariant.getColorName();
            String sizeName = sizeVariant.getSizeName();

            if (colorName != null && !colorName.isEmpty()) {
                active = colorName;
            }

            if (sizeName != null && !sizeName.isEmpty()) {
                // The separator goes in only when a color name precedes it, so a size alone has no
                // leading separator.
                if (!active.isEmpty()) {
                    active += "・";
                }

                active += sizeName;
            }

            if (!active.isEmpty()) {
                sku += active;
            }
        }

        return sku;
    }
}
