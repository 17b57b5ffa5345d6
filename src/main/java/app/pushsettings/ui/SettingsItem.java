/*
 * Base row model for the settings list. Each row carries one ViewType: its int code is what the
 * adapter reports to RecyclerView, and its layout resource is what gets inflated for that type.
 * fromCode turns a code back into its constant by linear search and throws for an unknown code.
 */
package app.pushsettings.ui;

import app.config.LayoutRes;

abstract class SettingsItem {
    /**
     * 1Item = 1ViewType
     */
    private final ViewType viewType;
    SettingsItem(ViewType viewType) {
        this.viewType = viewType;
    }
    public int getViewType() {
        return viewType.getCode();
    }

    enum ViewType {
        SECTION_HEADER_NOTICE(0, LayoutRes.pushSettingsSectionHeaderNotice),
        SECTION_HEADER_TITLE(1, LayoutRes.pushSettingsSectionHeaderTitle),
        CELL_TITLE_SWITCH(2, LayoutRes.pushSettingsCellTitleSwitch),
        CELL_TITLE_LINK(3, LayoutRes.pushSettingsCellTitleLink);
        /**
         * Codes must stay distinct, since fromCode returns the first constant with a matching
         * code.
         */
        private int code;
        private int layoutRes;
        ViewType(int code, int layoutRes) {
            this.code = code;
            this.layoutRes = layoutRes;
        }
        public static ViewType fromCode(int code) {
            for (ViewType viewType : ViewType.values()) {
                if(viewType.code==code)
                    return viewType;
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
