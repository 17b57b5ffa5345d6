/*
 * Holds an integer attribute ID used to look up a layout attribute.
 */
package attr;

public abstract class AttrIds {
    public static int contentLayout = 2130968928;
}
