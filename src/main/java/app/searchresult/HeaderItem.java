/*
 * Cell item wrapping the product for the HEADER_CELL row. The adapter always adds it first, and
 * HeaderViewHolder reads the brand and product names from it.
 */
package app.searchresult;

import app.product.Product2;

/**
 * ヘッダーのセル
 */
public class HeaderItem extends CellItem {
    /** ヘッダーの内容 */
    private final Product2 header;

    /**
     * コンストラクタ
     *
     * @param header 検索結果
     */
    HeaderItem(Product2 header) {
        this.header = header;
    }

    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.HEADER_CELL;
    }

    /**
     * ヘッダーの内容を返す
     *
     * @return ヘッダーの内容
     */
    public Product2 getHeader() {
        return this.header;
    }
}
