/*
 * Base type of every list row; each subclass names its ItemViewType, whose numeric id is what the
 * adapter reports to RecyclerView and later maps back to a layout and holder.
 */
package lorlaza.ui;

import app.config.LayoutRes;

abstract class LorlaZaItem {
    abstract ItemViewType getViewType();

    int getViewTypeId() {
        return getViewType().getId();
    }

    /**
     * Pairs each row kind with its id and layout resource; ids must stay unique, as fromId returns
     * the first match.
     */
    enum ItemViewType {
        MAIN_BANNER (0, LayoutRes.lorlaZaMainBanner),
        SUB_BANNER  (1, LayoutRes.lorlaZaSubBanner),
        VIEW_ALL    (2, LayoutRes.lorlaZaViewAll),
        TITLE       (3, LayoutRes.lorlaZaTitle),
        PRODUCT     (4, LayoutRes.lorlaZaProduct),
        RANKING     (5, LayoutRes.lorlaZaRanking),
        FOOTER      (6, LayoutRes.listFooter);

        private int id;
        private int layoutRes;

        ItemViewType(int id, int layoutRes) {
            this.id = id;
            this.layoutRes = layoutRes;
        }
        /**
         * Linear search over the constants; an unknown id throws rather than returning null.
         */
        public static ItemViewType fromId(int id) {
            for (ItemViewType t : values()) {
                if (t.id == id) {
                    return t;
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
