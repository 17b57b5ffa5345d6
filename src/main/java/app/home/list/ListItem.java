/*
 * Base of every row in the product list. Each subclass reports a ListItemType, and the adapter
 * uses that type's integer code as the RecyclerView view type. The adapter then maps the code back
 * with fromCode to choose a layout and a holder.
 */
package app.home.list;

import app.config.LayoutRes;

/**
 * リスト表示のベースになるクラス
 */
public abstract class ListItem {
    abstract ListItemType getViewType();

    public int getViewTypeCode() {
        return getViewType().getCode();
    }

    public enum ListItemType {
        WEBVIEW(0, LayoutRes.listWebview),
        TABBAR(1, LayoutRes.listTabbar),
        HEADER(2, LayoutRes.listHeader),
        CONTENT(3, LayoutRes.listContent),
        FOOTER(4, LayoutRes.listFooter);

        private final int typeCode;
        private final int layoutResId;

        ListItemType(int typeCode, int layoutResId) {
            this.typeCode = typeCode;
            this.layoutResId = layoutResId;
        }

        /**
         * Searches the five types in order; an unknown code throws RuntimeException rather than
         * returning null.
         */
        public static ListItemType fromCode(int code) {
            for (ListItemType type : ListItemType.values()) {
                if (type.typeCode == code) {
                    return type;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }

        public int getLayoutRes() {
            return layoutResId;
        }

        public int getCode() {
            return typeCode;
        }
    }
}
