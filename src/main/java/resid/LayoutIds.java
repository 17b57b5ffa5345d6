/*
 * Holds layout resource ids as non-final public static int fields, named in lowercase with
 * underscores and declared in ascending value order.
 */
package resid;

/**
 * Layout id class
 */
public abstract class LayoutIds {
	public static int abc_action_mode_close_item_material = 2131492864;
	public static int abc_action_mode_title_item = 2131492866;
	public static int abc_activity_chooser_view = 2131492867;
	public static int abc_activity_chooser_view_list_item = 2131492869;
	public static int abc_list_menu_item_icon = 2131492875;
	public static int abc_list_menu_item_layout = 2131492876;
	public static int abc_list_menu_item_radio = 2131492877;
	public static int abc_popup_menu_item_layout = 2131492878;
	public static int abc_screen_content_include = 2131492879;
	public static int abc_screen_simple = 2131492880;
	public static int abc_screen_simple_overlay_action_mode = 2131492881;
	public static int abc_screen_toolbar = 2131492882;
	public static int abc_search_dropdown_item_icons_2line = 2131492883;
	public static int abc_search_view = 2131492885;
	public static int abc_select_dialog_material = 2131492886;
	public static int app_tip_item = 2131492887;
	public static int app_tip_list_item = 2131492888;
	public static int app_tip_list_main = 2131492889;
	/**
	 * This value sits far above the others, so the ids here do not form one contiguous run.
	 */
	public static int notification_template_icon_group = 2131493309;

}
