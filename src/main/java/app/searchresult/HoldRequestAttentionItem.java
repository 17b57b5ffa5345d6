/*
 * Cell item with no data that selects the hold request attention row.
 */
package app.searchresult;

/**
 * 取り置き注意のセル
 */
public class HoldRequestAttentionItem extends CellItem {
    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.HOLD_REQUEST_ATTENTION_CELL;
    }
}
