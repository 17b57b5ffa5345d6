/*
 * Base type for every row model of the top list: each subclass reports a ViewType, and
 * getViewTypeId turns it into the integer that the adapter's getItemViewType returns. ViewType
 * pairs each row kind with an id and a layout resource, and fromId maps the id back so
 * onCreateViewHolder can inflate the layout and choose the holder.
 */
package app.coordinate;

import app.config.LayoutRes;

/**
 * TOPレイアウト生成のためのヘルパークラスです。
 */
abstract class TopItem {
    abstract ViewType getViewType();

    public int getViewTypeId() {
        return getViewType().getId();
    }

    /**
     * トップの各ビュータイプ
     */
    enum ViewType {
        /**
         * メインバナー
         */
        MAIN_BANNER(0, LayoutRes.topMainBanner),
        /**
         * サブバナー
         */
        SUB_BANNER(1, LayoutRes.topSubBanner),
        /**
         * セクションビューすべてを見る
         */
        VIEW_ALL(2, LayoutRes.topViewAll),
        /**
         * ヘッダー
         */
        HEADER(3, LayoutRes.topHeader),
        /**
         * ブランドバナー
         */
        BRAND_BANNER(4, LayoutRes.topBrandBanner),
        /**
         * 商品一覧
         */
        PRODUCT(5, LayoutRes.topProduct),
        /**
         * レビューカルーセル
         */
        REVIEW_CAROUSEL(6, LayoutRes.topReviewCarousel),
        /**
         * ランキング
         */
        RANKING(7, LayoutRes.topRanking),
        /**
         * コーディネート
         */
        COORDINATE(8, LayoutRes.topCoordinate),
        /**
         * LIVE情報
         */
        LIVE(9, LayoutRes.topLive),
        /**
         * フッター
         */
        FOOTER(10, LayoutRes.listFooter);

        /**
         * Ids run from 0 to 10 in declaration order and must stay distinct, since fromId returns
         * the first constant with a matching id.
         */
        private int id;
        /**
         * The layout resource the adapter inflates.
         */
        private int layoutRes;

        ViewType(int id, int layoutRes) {
            this.id = id;
            this.layoutRes = layoutRes;
        }

        public static ViewType fromId(int id) {
            // Linear scan; for example fromId(5) returns PRODUCT, and an id such as -1 throws
            // RuntimeException.
            for (ViewType type : values()) {
                if (type.id == id) {
                    return type;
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
}
