/*
 * Base type for menu rows. Each subclass names its MenuViewType, and that enum ties a numeric
 * code, used as the RecyclerView view type, to the layout inflated for it.
 */
package app.menu;

import app.config.LayoutRes;

abstract class MenuItem {

    abstract MenuViewType getViewType();

    /**
     * MenuAdapter.getItemViewType uses this value. Each type needs a distinct code for fromCode to
     * map it back correctly.
     */
    int getTypeId() {
        return getViewType().getCode();
    }

    enum MenuViewType {
        GUEST_USER(0, LayoutRes.menu_guest_user),
        LOGIN_USER(1, LayoutRes.menu_login_user),
        NOTICE(2, LayoutRes.menu_notice),
        NAVIGATION(3, LayoutRes.menu_navigation),
        OUTLET(4, LayoutRes.menu_outlet),
        SNS(5, LayoutRes.menu_sns);

        private int code;
        private int layoutRes;

        MenuViewType(int code, int layoutRes) {
            this.code = code;
            this.layoutRes = layoutRes;
        }

        /**
         * Performs a linear search over the six values. An unknown code throws instead of
         * returning null, so callers need no null check.
         */
        public static MenuViewType fromCode(int code) {
            for (MenuViewType type : MenuViewType.values()) {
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
}
