/*
 * Holds a single view id as a public static int field.
 */
package app.res;

public abstract class ViewIds {
  public static int contentId = 2131297272;
}
