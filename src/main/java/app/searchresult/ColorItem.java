/*
 * Cell item carrying one color variant for the ITEM_COLOR_CELL row. The adapter creates one per
 * variation, and ColorViewHolder reads the variant through getColor.
 */
package app.searchresult;

import app.product.ColorVariant;

/**
 * カラーとサイズのセル
 */
public class ColorItem extends CellItem {
    /** カラーとサイズのデータ */
    private final ColorVariant color;

    /**
     * コンストラクタ
     *
     * @param color カラーとサイズのデータ
     */
    ColorItem(ColorVariant color) {
        this.color = color;
    }

    @Override
    CellItem.CellType getCellType() {
        return CellItem.CellType.ITEM_COLOR_CELL;
    }

    /**
     * カラーとサイズのデータを返す
     *
     * @return カラーとサイズのデータ
     */
    public ColorVariant getColor() {
        return this.color;
    }
}
