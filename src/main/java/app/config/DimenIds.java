/*
 * Exposes integer resource identifiers as public static fields. DIMEN_0 to DIMEN_8 hold fixed
 * numeric values, and the named fields copy ids from the generated R.dimen class when this class
 * is initialized. None of the fields is final, so a reassignment is visible to every reader.
 */
package app.config;

import com.dranolix.app.msrc.R;

public abstract class DimenIds {
    public static int DIMEN_0 = 2131165186;
    public static int DIMEN_1 = 2131165187;
    public static int DIMEN_2 = 2131165189;
    public static int DIMEN_3 = 2131165190;
    public static int DIMEN_4 = 2131165191;
    public static int DIMEN_5 = 2131165351;
    public static int DIMEN_6 = 2131165357;
    public static int DIMEN_7 = 2131165986;
    public static int DIMEN_8 = 2131165996;

    /**
     * Named fields mix camelCase and snake_case, each matching its R.dimen name exactly.
     */
    public static int brandPanelOffset = R.dimen.brandPanelOffset;
    public static int brand_panel_height = R.dimen.brand_panel_height;
    public static int dot_size = R.dimen.dot_size;
    public static int headerHintTextSize = R.dimen.headerHintTextSize;
    public static int orderHistoryLabelTextSize = R.dimen.orderHistoryLabelTextSize;
    public static int orderHistoryValueTextSize = R.dimen.orderHistoryValueTextSize;
    public static int sizeTableCellTextSize = R.dimen.sizeTableCellTextSize;
    public static int sizeTableHeaderTextSize = R.dimen.sizeTableHeaderTextSize;
    public static int tab_bar_height = R.dimen.tab_bar_height;
    public static int title_text_size = R.dimen.title_text_size;
    public static int title_text_size_with_icon = R.dimen.title_text_size_with_icon;
}
