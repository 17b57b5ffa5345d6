/*
 * Cell item with no data whose type selects the attention row, view type 8.
 */
package app.searchresult;

/**
 * アテンションのセル
 */
public class AttentionItem extends CellItem {
    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.ATTENTION_CELL;
    }
}
