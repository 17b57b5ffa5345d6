/*
 * Exposes integer resource identifiers as public static fields. STRING_0 to STRING_11 are fixed
 * numbers, while the named fields are read from R when this class is initialized. Despite the
 * class name, every named field except push_open_event holds an R.color id; push_open_event holds
 * an R.string id.
 */
package app.config;

import com.dranolix.app.msrc.R;

public abstract class StringIds {
    public static int STRING_0 = 2131099649;
    public static int STRING_1 = 2131099652;
    public static int STRING_10 = 2131100477;
    public static int STRING_11 = 2131100478;
    public static int STRING_2 = 2131099664;
    public static int STRING_3 = 2131099699;
    public static int STRING_4 = 2131099700;
    public static int STRING_5 = 2131099792;
    public static int STRING_6 = 2131099795;
    public static int STRING_7 = 2131099796;
    public static int STRING_8 = 2131099798;
    public static int STRING_9 = 2131099799;

    /**
     * Upper-case and camelCase names sit side by side; NOTICE_BACKGROUND_EVEN and
     * NOTICE_BACKGROUND_ODD are separate color ids.
     */
    public static int LABEL_BACKGROUND = R.color.LABEL_BACKGROUND;
    public static int NOTICE_BACKGROUND_EVEN = R.color.NOTICE_BACKGROUND_EVEN;
    public static int NOTICE_BACKGROUND_ODD = R.color.NOTICE_BACKGROUND_ODD;
    public static int TAG_BACKGROUND = R.color.TAG_BACKGROUND;
    public static int TAG_BACKGROUND_ENDED = R.color.TAG_BACKGROUND_ENDED;
    public static int TAG_BACKGROUND_SALE_ENDED = R.color.TAG_BACKGROUND_SALE_ENDED;
    public static int arrowBackground = R.color.arrowBackground;
    public static int coordinateArrowBackground = R.color.coordinateArrowBackground;
    public static int defaultLabelBackground = R.color.defaultLabelBackground;
    public static int highlightedLabelBackground = R.color.highlightedLabelBackground;
    public static int orderHistoryLabelBackground = R.color.orderHistoryLabelBackground;
    public static int push_open_event = R.string.push_open_event;
    public static int sizeTableHeaderBackground = R.color.sizeTableHeaderBackground;
}
