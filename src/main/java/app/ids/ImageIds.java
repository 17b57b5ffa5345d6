/*
 * Holds three consecutive numeric IDs in mutable public static fields.
 */
package app.ids;

public abstract class ImageIds {
    public static int firstId = 2131165346;
    public static int secondId = 2131165347;
    public static int thirdId = 2131165348;
}
