/*
 * Exposes integer resource identifiers as public static fields. LAYOUT_0 to LAYOUT_6 are fixed
 * numbers, and the named fields are read from R when this class is initialized. Despite the class
 * name, most named fields are R.array ids; only the two item_dropdown_select fields are R.layout
 * ids.
 */
package app.config;

import com.dranolix.app.msrc.R;

public abstract class LayoutIds {
    public static int LAYOUT_0 = 2130903045;
    public static int LAYOUT_1 = 2130903054;
    public static int LAYOUT_2 = 2130903055;
    public static int LAYOUT_3 = 2130903067;
    public static int LAYOUT_4 = 2130903080;
    public static int LAYOUT_5 = 2130903081;
    public static int LAYOUT_6 = 2130903082;

    public static int allOption = R.array.allOption;
    public static int discountRateOptions = R.array.discountRateOptions;
    public static int inStockOptions = R.array.inStockOptions;
    public static int item_dropdown_select3 = R.layout.item_dropdown_select3;
    public static int item_dropdown_select4 = R.layout.item_dropdown_select4;
    public static int priceEndOptions = R.array.priceEndOptions;
    public static int priceStartOptions = R.array.priceStartOptions;
    public static int saleTypeOptions = R.array.saleTypeOptions;
    public static int sortOptions = R.array.sortOptions;
}
