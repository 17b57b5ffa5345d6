package app.config;

/**
 * Static and not final: a reassignment anywhere changes what every reader sees.
 */
public abstract class LayoutIds {
    public static int LAYOUT_0 = 2130903045;
    public static int LAYOUT_1 = 2130903054;
    public static int LAYOUT_2 = 2130903055;
    public static int LAYOUT_3 = 2130903067;
    public static int LAYOUT_4 = 2130903080;
    public static int LAYOUT_5 = 2130903081;
    public static int LAYOUT_6 = 2130903082;
}
