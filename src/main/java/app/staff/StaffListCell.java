package app.staff;

import app.config.LayoutRes;
import app.config.R;

/**
 * Row of the staff detail grid. The type fixes the RecyclerView view type, the layout and the view
 * holder.
 */
public abstract class StaffListCell {
    /**
     * value is the RecyclerView view type and must match the cases in
     * StaffCellAdapter.onCreateViewHolder.
     */
    public enum CellType {
        HEADER_CELL(0, R.layout.staff_detail_header_cell),
        COORDINATE_LIST_ITEM_CELL(1, LayoutRes.LAYOUT_COORDINATE_LIST_ITEM_CELL);

        private final int value;
        private final int layoutRes;

        CellType(int value, int layoutRes) {
            this.value = value;
            this.layoutRes = layoutRes;
        }

        public int getValue() { return this.value; }
        public int getLayoutRes() { return this.layoutRes; }

        /**
         * Throws for a value that matches no type, so unknown view types fail here.
         */
        public static CellType fromViewType(int value) {
            for (CellType type : CellType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }
    }

    abstract CellType getType();

    public int getItemViewType() {
        return getType().getValue();
    }
}
