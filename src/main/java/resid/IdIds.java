/*
 * Holds view id values as non-final public static int fields, read through the class name. Names
 * mix camelCase and underscore spellings, and values rise in declaration order even where that
 * order is not alphabetical.
 */
package resid;

/**
 * Identifications id class
 */
public abstract class IdIds {
	public static int action_container = 2131296441;
	public static int action_divider = 2131296442;
	public static int action_image = 2131296443;
	public static int action_text = 2131296449;
	public static int actions = 2131296450;
	public static int activity_chooser_view_content = 2131296453;
	public static int add = 2131296457;
	public static int alertTitle = 2131296459;
	public static int always = 2131296460;
	public static int async = 2131296467;
	public static int barrier = 2131296502;
	public static int blocking = 2131296767;
	public static int bottomLeft = 2131296768;
	public static int buttonPanel = 2131296865;
	public static int buttonReset = 2131296866;
	public static int carousel = 2131296879;
	public static int checked = 2131296924;
	public static int collapseActionView = 2131297018;
	public static int contentPanel = 2131297461;
	/**
	 * customPanel comes before custom because the fields follow value order, not name order.
	 */
	public static int customPanel = 2131297617;
	public static int custom = 2131297618;
	public static int decor_content_parent = 2131297619;
	public static int default_activity_button = 2131297626;
	public static int disableHome = 2131297627;
	/**
	 * editText and edit_text differ only in spelling but hold different values, so swapping one
	 * for the other points at a different id.
	 */
	public static int editText = 2131297631;
	public static int edit_text = 2131297632;
	public static int end = 2131297633;
	public static int expand_activities_button = 2131297638;
	public static int fade = 2131297641;
	public static int forever = 2131297655;
	public static int group_divider = 2131297665;
	public static int home = 2131297682;
	public static int icon = 2131297692;
	public static int ifRoom = 2131297712;
	public static int image = 2131297713;
	public static int leftToRight = 2131297751;
	public static int line1 = 2131297752;
	public static int listMode = 2131298115;
	public static int list_item = 2131298116;
	public static int message = 2131298121;
	public static int multiply = 2131298127;

}
