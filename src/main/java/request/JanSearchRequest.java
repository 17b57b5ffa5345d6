package request;

/**
 * A product detail loaded by the JAN code of a scanned barcode.
 */
public class JanSearchRequest extends ProductDetailRequest {
    private final String janCode;

    public JanSearchRequest(String janCode) {
        this.janCode = janCode;
    }

    public String getJanCode() {
        return janCode;
    }
}
