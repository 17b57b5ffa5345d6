/*
 * Immutable record of one cart line: the item code, chosen size and quantity are set once in the
 * constructor and only read back through the getters, and no value is checked.
 */
package app.product;

/**
 * カートに投入した1件分の商品情報（商品コード・選択サイズ・数量）
 */
public class CartEntry {

    private final String itemCode;
    private final String selectedSize;
    private final int quantity;

    /**
     * コンストラクタ
     */
    public CartEntry(String itemCode, String selectedSize, int quantity) {
        this.itemCode = itemCode;
        this.selectedSize = selectedSize;
        this.quantity = quantity;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getSelectedSize() {
        return selectedSize;
    }

    public int getQuantity() {
        return quantity;
    }
}
