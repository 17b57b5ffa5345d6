/*
 * Base type for my-page row models. Each subclass names a ViewType; the adapter uses its integer
 * code as the RecyclerView view type and inflates its layout id.
 */
package app.ui.holder;

import app.config.LayoutRes;

abstract class MyPageItem {

    enum ViewType {
        HEADER(0, LayoutRes.myPageHeader),
        MEMBER(1, LayoutRes.myPageMember),
        POINT(2, LayoutRes.myPagePoint),
        MAIN_MENU(3, LayoutRes.myPageMainMenu),
        GAME_BANNER(4, LayoutRes.myPageGameBanner),
        NOTICE(5, LayoutRes.myPageNotice),
        SETTINGS(6, LayoutRes.myPageSettings),
        RECOMMEND_STAFF(7, LayoutRes.myPageRecommendStaff),
        RECOMMEND(8, LayoutRes.myPageRecommend),
        OTHER(9, LayoutRes.myPageOther);

        private final int code;
        private final int layoutId;

        ViewType(int code, int layoutId) {
            this.code = code;
            this.layoutId = layoutId;

        }

        /**
         * Linear search over the constants, e.g. code 7 yields RECOMMEND_STAFF. A code no constant
         * has, such as -1, throws.
         */
        public static ViewType fromCode(int code) {
            for (ViewType type : values()) {
                if (type.code == code) {
                    return type;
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

    /**
     * Returns the declared code rather than the ordinal, so reordering the constants does not
     * change the codes.
     */
    public int getViewCode() {
        return getViewType().getCode();
    }
}
