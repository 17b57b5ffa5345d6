package app.searchresult;

import app.config.LayoutRes;

/**
 * セルの内容を定義する基底クラス
 */
public abstract class CellItem {
    public int getViewType() {
        // The view type is the CellType id, and fromId reverses it in onCreateViewHolder.
        return this.getCellType().getId();
    }

    /**
     * セルのタイプを返す
     *
     * @return セルのタイプ
     */
    abstract CellType getCellType();

    /**
     * Each id must be unique, because fromId returns the first type with a matching id. layoutRes
     * is the layout inflated for that type.
     */
    public enum CellType {
        /** 商品情報セル */
        HEADER_CELL(0, LayoutRes.cellHeader),
        /** サイズ・カラー */
        ITEM_COLOR_CELL(1, LayoutRes.cellItemColor),
        /** サイズ選択 */
        SEARCH_CONDITIONS_CELL(2, LayoutRes.cellSearchConditions),
        /** 取り置き注意 */
        HOLD_REQUEST_ATTENTION_CELL(3, LayoutRes.cellHoldRequestAttention),
        /** エリア */
        SEARCH_RESULT_SHOP_AREA_CELL(4, LayoutRes.cellSearchResultShopArea),
        /** 店舖 */
        SEARCH_RESULT_SHOP_CELL(5, LayoutRes.cellSearchResultShop),
        /** 在庫なし */
        SEARCH_RESULT_NOT_FOUND_CELL(6, LayoutRes.cellSearchResultNotFound),
        /** GPS設定アテンション */
        GPS_ATTENTION_CELL(7, LayoutRes.cellGpsAttention),
        /** アテンション */
        ATTENTION_CELL(8, LayoutRes.cellAttention);

        /** セルタイプを定義する */
        private final int id;
        /** セルレイアウトのリソース ID */
        private final int layoutRes;

        /**
         * コンストラクタ
         *
         * @param id セルのタイプ
         * @param cellLayout セルレイアウトのリソース ID
         */
        CellType(int id, int cellLayout) {
            this.id = id;
            this.layoutRes = cellLayout;
        }

        /**
         * ViewType からセルのタイプを返す
         *
         * @param id ViewType
         * @return セルのタイプ
         */
        public static CellType fromId(int id) {
            // This is a linear search over the nine types.
            for (CellType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            // Any id not defined above throws here.
            throw new RuntimeException("定義されていないViewTypeです");
        }

        /**
         * セルレイアウトのリソース ID を返す
         *
         * @return セルレイアウトのリソース ID
         */
        public int getLayoutRes() {
            return this.layoutRes;
        }

        /**
         * セルのタイプを返す
         *
         * @return セルのタイプ
         */
        public int getId() {
            return this.id;
        }
    }
}
