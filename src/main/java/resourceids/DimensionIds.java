/*
 * Holds one integer resource id, set once at class initialisation.
 */
package resourceids;

public abstract class DimensionIds {
    public static int id;

    static {
        id = 2131165293;
    }
}
