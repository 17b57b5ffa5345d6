/*
 * Cell item with no data for the row shown when the stock search gives no areas.
 */
package app.searchresult;

/**
 * 検索結果なしのセル
 */
public class NotFoundItem extends CellItem {
    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.SEARCH_RESULT_NOT_FOUND_CELL;
    }
}
