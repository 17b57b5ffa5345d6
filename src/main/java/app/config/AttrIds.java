package app.config;

/**
 * These fields are static but not final, so any code can reassign them while the app runs.
 */
public abstract class AttrIds {
    public static int ATTR_0 = 2130771996;
    public static int ATTR_1 = 2130771997;
    public static int ATTR_10 = 2130772022;
    public static int ATTR_11 = 2130772024;
    public static int ATTR_12 = 2130772025;
    public static int ATTR_2 = 2130771998;
    public static int ATTR_3 = 2130771999;
    public static int ATTR_4 = 2130772000;
    public static int ATTR_5 = 2130772002;
    public static int ATTR_6 = 2130772017;
    public static int ATTR_7 = 2130772019;
    public static int ATTR_8 = 2130772020;
    public static int ATTR_9 = 2130772021;
}
