package request;

import java.io.Serializable;

/**
 * What the product detail screen loads: a product id, or a JAN code read by the barcode reader.
 */
public abstract class ProductDetailRequest implements Serializable {

    public static ProductDetailRequest forProductId(String productId) {
        return new IdSearchRequest(productId);
    }

    public static ProductDetailRequest forCode(String janCode) {
        return new JanSearchRequest(janCode);
    }
}
