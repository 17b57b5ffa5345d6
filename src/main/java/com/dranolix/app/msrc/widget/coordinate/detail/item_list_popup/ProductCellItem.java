/*
 * Holds one product row's data: a catalog entry, its pricing record, and the row's mutable state,
 * which is the chosen color code, the chosen size id and a cached bitmap. Most getters pass
 * straight through to the pricing record. The color, size and image state is written by the row's
 * view holder as the user picks from its spinners. The image URL depends on the chosen color, so a
 * color change must also clear the cached bitmap.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.graphics.Bitmap;

import app.product.ColorVariant;
import app.product.ProductPricing;
import app.product.SkuItem;
import app.snap.ProductItem;

import java.util.ArrayList;
import java.util.List;

class ProductCellItem extends ListItem {
    private final ProductItem catalog;
    private final ProductPricing item;

    /**
     * An empty string means no color is chosen. Several methods call isEmpty on this field, so it
     * must never be null.
     */
    private String selectedColor = "";
    private String selectedSize = "";
    /**
     * Holds the bitmap that was already scaled by the view holder, so a rebind can show it without
     * loading it again. It is reset to null when the color changes.
     */
    private Bitmap image = null;

    ProductCellItem(final ProductItem catalog, final ProductPricing item) {
        this.catalog = catalog;
        this.item = item;
    }

    @Override
    ViewType getViewType() {
        return ViewType.PRODUCT_CELL;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getProductName() {
        return item.getProductTitle();
    }

    public String getColorName() {
        return item.getImageUrl();
    }

    public Integer getFallbackTextRes() {
        return item.getStockCount();
    }

    /**
     * Tries three sources in order: the chosen color's image, then the image of the catalog's own
     * color code, then the pricing record's first color image. A null or empty URL moves on to the
     * next source. For example, with no color chosen and catalog color "02", the URL of variant
     * "02" is returned if that variant has one.
     */
    public String getImageUrl() {
        if (!selectedColor.isEmpty()) {
            final ColorVariant colorVariant = getSelectedColorItem();
            if (colorVariant != null) {
                final String url = colorVariant.getImageUrl();
                if (url != null && !url.isEmpty()) {
                    return url;
                }
            }
        }

        // The catalog color code is tested with isEmpty, so it is expected to be non-null.
        final String colorCode = catalog.getColorCode();
        if (!colorCode.isEmpty()) {
            final ColorVariant colorVariant = item.findColor(colorCode);
            if (colorVariant != null) {
                final String url = colorVariant.getImageUrl();
                if (url != null && !url.isEmpty()) {
                    return url;
                }
            }
        }

        return item.getFirstColorImage();
    }

    public Integer getColorStock(final String colorCode) {
        return item.getColorStock(colorCode);
    }

    public String getPriceText() {
        return item.getPriceText();
    }

    public String getDescription() {
        return item.getDiscountLabel();
    }

    public String getItemCode() {
        return item.getStatusText();
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    /**
     * Returns a new empty list when no color is chosen or the variant has no sizes. In that case
     * the size spinner shows only its prompt entry.
     */
    public List getSizeItems() {
        final ColorVariant colorVariant = getSelectedColorItem();
        if (colorVariant == null) {
            return new ArrayList<>();
        }

        final List sizes = colorVariant.getSizes();
        if (sizes == null) {
            return new ArrayList<>();
        }

        return sizes;
    }

    public ColorVariant getSelectedColorItem() {
        if (selectedColor.isEmpty()) {
            return null;
        }

        return item.findColor(selectedColor);
    }

    /**
     * Resolves the chosen size id through the pricing record's findCartItem, and returns null
     * while no size is chosen.
     */
    public SkuItem getSelectedSizeItem() {
        if (selectedSize.isEmpty()) {
            return null;
        }

        return item.findCartItem(selectedSize);
    }

    public String getSelectedSize() {
        return selectedSize;
    }

    public Integer getSizeStock(final String variationId) {
        return item.getItemStock(variationId);
    }

    public List getColorItems() {
        return item.getColors();
    }

    public Boolean hasImage() {
        return image != null;
    }

    public void setImage(final Bitmap image) {
        this.image = image;
    }

    public void setSelectedColor(final String color) {
        selectedColor = color;
    }

    public void setSelectedSize(final String size) {
        this.selectedSize = size;
    }
}
