/*
 * Base for detail-list entries: each subclass names a DetailViewType, whose integer code serves as
 * RecyclerView's view type and whose layout resource the adapter inflates.
 */
package app.coupon;

import app.config.LayoutRes;

abstract class    DetailListItem {

    enum    DetailViewType {
        SHOP_COUPON (0, LayoutRes.shopCouponDetailItem);

        private int code;
        private int layoutRes;

        DetailViewType(int code, int layoutRes) {
            this.code = code;
            this.layoutRes = layoutRes;
        }

        /**
         * Searches the constants in order; any unknown code, including NO_POSITION, throws a
         * RuntimeException.
         */
        public static DetailViewType fromCode(int code) {
            for (DetailViewType type: DetailViewType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new RuntimeException("定義されていないViewTypeです");
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public int getCode() {
            return code;
        }
    }

    abstract DetailViewType getViewType();

    public int getViewTypeId() {
        return getViewType().getCode();
    }
}
