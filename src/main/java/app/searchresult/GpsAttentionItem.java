/*
 * Cell item with no data that selects the GPS settings attention row.
 */
package app.searchresult;

/**
 * GPS設定のアテンションのセル
 */
public class GpsAttentionItem extends CellItem {
    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.GPS_ATTENTION_CELL;
    }
}
