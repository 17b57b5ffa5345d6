/*
 * Holds one numeric ID in a mutable public static field.
 */
package app.ids;

public abstract class AttrIds {
    public static int themeAttr = 2130969579;
}
