/*
 * Holds one integer resource id, set once at class initialisation.
 */
package resourceids;

public abstract class AttributeIds {
    public static int id;

    static {
        id = 2130969007;
    }
}
