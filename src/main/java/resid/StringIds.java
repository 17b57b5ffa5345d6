/*
 * Holds three string resource ids as non-final public static int fields.
 */
package resid;

/**
 * String literals id class
 */
public abstract class StringIds {
	public static int abc_searchview_description_search = 2131886643;
	public static int abc_toolbar_collapse_description = 2131886655;
	public static int search_menu_title = 2131886656;

}
