/*
 * Base for the list's row models. Each subclass names its CellType, and the enum pairs the integer
 * view type that RecyclerView uses with the layout to inflate. The staff and brand types share one
 * layout, so one holder class serves both; fromValue throws for any other value.
 */
package app.coordinate2;

import app.config.LayoutRes;

public abstract class ListCell {
    public enum CellType {
        DETAIL_CELL(0, LayoutRes.coordinateDetailCell),
        STAFF_OTHER_COORDINATE_LIST_CELL(1, LayoutRes.otherCoordinateListCell),
        BRAND_OTHER_COORDINATE_LIST_CELL(2, LayoutRes.otherCoordinateListCell);

        private final int value;
        private final int layoutRes;

        CellType(int value, int layoutRes) {
            this.value = value;
            this.layoutRes = layoutRes;
        }

        public int getValue() { return this.value; }
        public int getLayoutRes() { return this.layoutRes; }

        public static CellType fromValue(int value) {
            for (CellType type : CellType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }
    }

    abstract CellType getViewType();

    public int getItemViewType() {
        return getViewType().getValue();
    }
}
