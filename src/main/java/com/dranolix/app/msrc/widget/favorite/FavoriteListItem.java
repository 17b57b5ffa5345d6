/*
 * Base for the rows a favorites list shows. Each subclass names its ViewType, and the enum pairs
 * it with an integer code and the layout resource inflated for it. The adapter returns the code as
 * the RecyclerView view type.
 */
package com.dranolix.app.msrc.widget.favorite;

import app.config.LayoutRes;

public abstract class FavoriteListItem {
    public enum ViewType {
        PRODUCT_LIST_ITEM_CELL(0, LayoutRes.product_list_item_cell),
        COORDINATE_LIST_ITEM_CELL(1, LayoutRes.coordinate_list_item_cell),
        STAFF_LIST_ITEM_CELL(2, LayoutRes.staff_list_item_cell),
        ITEM_EMPTY_CELL(3, LayoutRes.item_empty_cell);

        private final int code;
        private final int layoutId;

        ViewType(int code, int layoutId) {
            this.code = code;
            this.layoutId = layoutId;
        }

        /**
         * Linear search over the constants. An unknown code throws, so each code must come from
         * getViewTypeCode.
         */
        public static ViewType fromCode(int code) {
            for (ViewType viewType : values()) {
                if (viewType.code == code) {
                    return viewType;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getCode() {
            return code;
        }
    }

    abstract ViewType getViewType();
    public int getViewTypeCode() { return getViewType().getCode(); }
}
