/*
 * Base of all list entries: each subclass names a CellType, which pairs an integer view type with
 * the layout resource to inflate for it.
 */
package app.list.cells;

import app.config.LayoutRes;

public abstract class ListCell {

    public enum CellType {
        HEADER_CELL(0, LayoutRes.cellHeader),
        ITEM_CELL(1, LayoutRes.cellItem),
        CUSTOMER_CELL(2, LayoutRes.cellCustomer),
        ABOUT_CELL(3, LayoutRes.cellAbout),
        FOOTER_CELL(4, LayoutRes.cellFooter)
        ;

        private final int viewType;
        private final int layoutRes;

        CellType(int v, int l) {
            viewType = v;
            layoutRes = l;
        }

        /**
         * Linear search over the five types; an integer that matches none of them throws a
         * RuntimeException.
         */
        static public CellType fromViewType(int i) {
            for (CellType t : values()) {
                if (t.viewType == i) {
                    return t;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public int getViewType() {
            return viewType;
        }
    }

    abstract CellType getCellType();

    /**
     * Returns the integer that fromViewType maps back to this cell's CellType.
     */
    public int getViewType() {
        return this.getCellType().getViewType();
    }
}
