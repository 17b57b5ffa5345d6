/*
 * Base for coupon-list entries: a subclass names a ViewType, whose integer code becomes
 * RecyclerView's view type and whose layout resource CouponAdapter inflates.
 */
package app.coupon;

import app.config.LayoutRes;

abstract class    ListItem {

    enum    ViewType {
        SHOP_COUPON (0, LayoutRes.shopCouponListItem);

        private int code;
        private int layoutRes;

        ViewType(int code, int layoutRes) {
            this.code = code;
            this.layoutRes = layoutRes;
        }

        /**
         * Returns the first constant with a matching code; unmatched codes such as NO_POSITION
         * throw a RuntimeException.
         */
        public static ViewType fromCode(int code) {
            for (ViewType type: ViewType.values()) {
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

    abstract ViewType getViewType();

    public int getViewTypeId() {
        return getViewType().getCode();
    }
}
