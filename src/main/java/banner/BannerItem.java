/*
 * Models one row of the banner list. Each concrete subclass reports a ViewType, and the adapter
 * turns that type's numeric id into a RecyclerView view type. It later maps the id back through
 * fromId to choose a layout and a holder. The enum ties each row kind to a fixed id and a layout
 * resource.
 */
package banner;

import app.config.LayoutRes;

/**
 * リストに表示するアイテムを表す
 */
public abstract class BannerItem {

    /**
     * ViewType
     */
    public enum ViewType {
        // タイトル表示
        TITLE(0, LayoutRes.bannerListTitle),

        // 横長のバナー
        BANNER_ITEM_RECTANGLE(1, LayoutRes.bannerItemRectangle),

        // 正方形のバナー
        BANNER_ITEM_SQUARE(2, LayoutRes.bannerItemSquare),

        // ブランドバナーのリスト
        BRAND_BANNER(3, LayoutRes.brandBanner),

        // リスト下部フッター表示
        BANNER_LIST_FOOTER(4, LayoutRes.bannerListFooter),

        // ブランドバナーエリアのフッター表示
        BANNER_BRAND_LIST_FOOTER(5, LayoutRes.bannerBrandListFooter);

        /**
         * Ids run 0 to 5, one per constant, and are what RecyclerView sees as view types.
         */
        private final int id;
        private final int layoutId;

        ViewType(int id, int layoutId) {
            this.id = id;
            this.layoutId = layoutId;
        }

        /**
         * ViewTypeを生成する
         *
         * @param id ViewTypeを表すID
         * @return ViewType
         */
        public static ViewType fromId(int id) {
            // Scans all constants in declaration order; since ids are unique the first match is
            // the only one, e.g. 3 returns BRAND_BANNER.
            for (ViewType type : ViewType.values()) {
                if (type.id == id) {
                    return type;
                }
            }
            // Any id outside the declared ones, such as 6 or -1, fails with an unchecked exception
            // instead of returning null.
            throw new RuntimeException("定義されていないViewTypeです。");
        }

        /**
         * 表示に利用するレイアウトIDを返す
         *
         * @return レイアウトID
         */
        public int getLayoutId() {
            return layoutId;
        }

        /**
         * このViewTypeのIDを返す
         *
         * @return ViewTypeID
         */
        public int getId() {
            return id;
        }
    }

    /**
     * このアイテムのタイプを返す
     *
     * @return タイプ
     */
    abstract ViewType getType();

    /**
     * このアイテムのタイプIDを返す
     *
     * @return タイプID
     */
    public int getTypeId() {
        // Delegating to the subclass lets the adapter report view types without knowing the
        // concrete item classes.
        return getType().getId();
    }

}
