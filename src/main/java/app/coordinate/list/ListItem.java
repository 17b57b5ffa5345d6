/*
 * Base for every row in the adapter's list. Each subclass names a ViewType, whose int code serves
 * as the RecyclerView view type and whose layout resource is inflated for that row.
 */
package app.coordinate.list;

import app.config.LayoutRes;

public abstract class ListItem {
    abstract ViewType getViewType();

    /**
     * The adapter returns this from getItemViewType, and ViewType.fromCode turns it back into a
     * ViewType in onCreateViewHolder.
     */
    public int getType() {
        return this.getViewType().getCode();
    }

    public enum ViewType {
        HEADER_CELL(0, LayoutRes.LAYOUT_HEADER_CELL),
        COORDINATE_RANKING_CELL(1, LayoutRes.LAYOUT_COORDINATE_RANKING_CELL),
        LIST_TOTAL_ITEM_CELL(2, LayoutRes.LAYOUT_LIST_TOTAL_ITEM_CELL),
        COORDINATE_LIST_ITEM_CELL(3, LayoutRes.LAYOUT_COORDINATE_LIST_ITEM_CELL),
        STAFF_LIST_ITEM_CELL(4, LayoutRes.LAYOUT_STAFF_LIST_ITEM_CELL);

        private final int code;
        private final int layoutRes;

        ViewType(int code, int layoutRes) {
            this.code = code;
            this.layoutRes = layoutRes;
        }

        public int getCode() {
            return this.code;
        }

        public int getLayoutRes() {
            return this.layoutRes;
        }

        /**
         * Searches the five constants in order; a code with no match throws instead of returning
         * null.
         */
        public static ViewType fromCode(int code) {
            for (ViewType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }
    }
}
