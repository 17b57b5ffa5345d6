package productlist;

import app.product.ProductVariation;

/**
 * Turns an ordered variation into the row shown by ProductItemAdapter.
 */
public abstract class ProductItemMapper {

    public static ProductItemAdapter.ProductItem map(ProductVariation variation) {
        return new ProductItemAdapter.ProductItem(
                variation.getProductId(),
                variation.getProductName(),
                variation.getSizeName(),
                variation.getImageUrl());
    }
}
