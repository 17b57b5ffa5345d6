/*
 * Base for every row model. Each subclass names one ViewType, and the enum ties it to the integer
 * id RecyclerView uses and to the layout to inflate.
 */
package mypage2;

import app.config.LayoutRes;

abstract class MypageItem {

     /**
      * Type ids must stay unique because fromTypeId returns the first match. Two types may share a
      * layout, as the switch pair and the date/time pair do.
      */
     enum ViewType {

        TITLE_LINK(0, LayoutRes.layoutTitleLink),
        TITLE_DETAIL(1, LayoutRes.layoutTitleDetail),
        TITLE_SWITCH(2, LayoutRes.layoutTitleSwitch),
        TITLE_DATETIME(3, LayoutRes.layoutTitleDatetime),
        PREVIEW_SWITCH(4, LayoutRes.layoutTitleSwitch),
        PREVIEW_DATETIME(5, LayoutRes.layoutTitleDatetime);

        private int typeId;
        private int layoutRes;

        ViewType(int itemTypeId, int layoutRes) {
            this.typeId = itemTypeId;
            this.layoutRes = layoutRes;
        }

        /**
         * Scans the constants in order. An unknown id, such as -1, throws instead of returning
         * null.
         */
        public static ViewType fromTypeId(int typeId) {
            for (ViewType viewType: values()) {
                if (viewType.typeId == typeId) {
                    return viewType;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }

        public int getLayoutRes() {
            return this.layoutRes;
        }

        public int getTypeId() {
            return this.typeId;
        }
    }

    abstract ViewType getViewType();

    /**
     * For example, a PreviewDateTimeItem reports PREVIEW_DATETIME, so this returns 5.
     */
    public int getItemViewType() {
        return getViewType().getTypeId();
    }
}
