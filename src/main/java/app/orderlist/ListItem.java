/*
 * Base for list rows. Each subclass reports a ViewType, whose integer id the adapters return as
 * the RecyclerView view type and later map back with fromId to choose the layout to inflate and
 * the holder to create.
 */
package app.orderlist;

import app.config.LayoutRes;

/**
 * リストの項目を表すView Item
 */
public abstract class ListItem {
    abstract ViewType getViewType();

    public enum ViewType {
        ORDER_HISTORY_LIST_ITEM_CELL(0, LayoutRes.orderHistoryListItemCell),
        PRODUCT_LIST_ITEM_CELL(1, LayoutRes.productListItemCell),
        FOOTER(2, LayoutRes.footer);

        private final int id;
        private final int layoutRes;

        ViewType(final int id, final int layoutRes) {
            this.id = id;
            this.layoutRes = layoutRes;
        }

        /**
         * Linear search over the three constants. An id that matches none of them throws, so
         * onCreateViewHolder fails rather than inflating a wrong layout.
         */
        public static ViewType fromId(final int id) {
            for (ViewType viewType : values()) {
                if (viewType.id == id) {
                    return viewType;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public int getId() {
            return id;
        }
    }

    public int getViewTypeId() {
        return getViewType().getId();
    }
}
