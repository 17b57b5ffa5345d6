package request;

/**
 * A product detail loaded by product id.
 */
public class IdSearchRequest extends ProductDetailRequest {
    private final String productId;

    public IdSearchRequest(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
