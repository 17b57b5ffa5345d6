/*
 * Holds style resource ids as non-final public static int fields, with underscores separating the
 * parts of each name and values rising in declaration order.
 */
package resid;

/**
 * Styles id class
 */
public abstract class StyleIds {
	/**
	 * Lowest value here; the entries from DarkTheme_AppBar through ProductTitle_Label follow as
	 * one consecutive run from 2131820826 to 2131820837.
	 */
	public static int Base_Theme_AppCompat = 2131820821;
	public static int DarkTheme_AppBar = 2131820826;
	public static int DarkTheme_Product = 2131820827;
	public static int DarkTheme_Product_Title = 2131820828;
	public static int DarkTheme_ProductTip = 2131820829;
	public static int DarkTheme_SlideMenu = 2131820830;
	public static int DarkTheme_TransparentButton = 2131820831;
	public static int DarkTheme_ViewPager = 2131820832;
	public static int DarkTheme_ViewPager_Indicator = 2131820833;
	public static int ProductTableLabel = 2131820834;
	public static int ProductTableView = 2131820835;
	public static int ProductTitle = 2131820836;
	public static int ProductTitle_Label = 2131820837;
	public static int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131820841;

}
