/*
 * Base class for rows in the product grid. Each subclass names a ViewType, which supplies the
 * numeric ID the adapter reports, the layout inflated for the row and the number of grid columns
 * it spans.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import app.config.LayoutRes;

/**
 * 商品一覧で扱う商品情報
 */
public abstract class ListItem {
    abstract ViewType getViewType();

    public int getViewTypeId() {
        return getViewType().getTypeId();
    }

    /**
     * タイプ定数
     */
    public enum ViewType {
        /**
         * Type IDs must be unique because fromTypeId returns the first match. Span 2 fills the
         * two-column grid and only product cells use 1, so three product cells fill one row and
         * half of the next.
         */
        SKU_INFO_CELL(0, LayoutRes.item_list_sku_info_cell, 2),     // SKU一覧
        COMMENT_CELL(1, LayoutRes.item_list_comment_cell, 2),    // コメント
        PRODUCT_CELL(2, LayoutRes.item_list_product_cell, 1),    // 商品
        ADD_CART_CELL(3, LayoutRes.item_list_add_cart_cell, 2), // カート追加
        ITEM_NOTHING_CELL(4, LayoutRes.item_list_nothing_cell,2 );// 空

        private final int typeId;
        private final int layoutResId;
        private final int spanSize;

        ViewType(int typeId, int layoutResId, int spanSize) {
            this.typeId = typeId;
            this.layoutResId = layoutResId;
            this.spanSize = spanSize;
        }

        /**
         * viewTypeから定義名を選別する
         *
         * @param typeId ViewType
         * @return 定義名
         */
        public static ViewType fromTypeId(int typeId) {
            // A linear search over the constants; an ID that is not listed throws.
            for (ViewType type : ViewType.values())
                if (type.typeId == typeId)
                    return type;

            throw new RuntimeException("定義されていないViewTypeです");
        }

        /**
         * レイアウトリソースIDを取得
         *
         * @return resId
         */
        public int getLayoutResId() {
            return layoutResId;
        }

        /**
         * グリッド上で占める列数を取得
         * @return 表示桁数
        */
        public int getSpanSize() {
            return spanSize;
        }

        /**
         * typeIdを取得
         * @return typeId
        */
        public int getTypeId() {
            return typeId;
        }
    }
}
