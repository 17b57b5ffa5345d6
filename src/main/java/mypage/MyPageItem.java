/*
 * Base for every row model in the my-page lists. Each subclass names one ViewType. The adapters
 * report that type's numeric id to RecyclerView and inflate its layout resource for the row.
 */
package mypage;

import config.LayoutIds;

abstract class MyPageItem {

    enum ViewType {
        HEADER(0, LayoutIds.myPageHeaderItem),
        POINT_ITEM(1, LayoutIds.myPagePointItem),
        COUPON(2, LayoutIds.myPageCouponItem),
        SHOP(3, LayoutIds.myPageShopItem),
        FOOTER(4, LayoutIds.myPageFooterItem);
        
        private int layoutRes;
        private int typeId;

        private ViewType(int typeId, int layoutRes) {
            this.typeId = typeId;
            this.layoutRes = layoutRes;
        }

        /**
         * Linear search over the five values. An id outside 0 to 4, such as the -1 reported for
         * NO_POSITION, throws.
         */
        public static ViewType fromTypeId(int typeId) {
            for (ViewType type : values()) {
                if (type.typeId == typeId) {
                    return type;
                }
            }
            throw new RuntimeException("\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u306a\u3044ViewType\u3067\u3059");
        }

        public int getLayoutRes() {
            return this.layoutRes;
        }

        public int getTypeId() {
            return this.typeId;
        }
    }

    abstract ViewType getViewType();

    public int getViewTypeId() {
        return getViewType().getTypeId();
    }
}
