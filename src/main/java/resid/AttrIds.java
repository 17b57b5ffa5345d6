/*
 * Holds attribute resource ids as public static int fields on an abstract class, read through the
 * class name. Because the fields are not final they are not compile-time constants, so they cannot
 * serve as switch case labels, and any code can reassign them. The fields are declared in
 * ascending order of value.
 */
package resid;

/**
 * Attributes id class
 */
public abstract class AttrIds {
	/**
	 * Every value in this class also appears in StyleableIds.AttrGroup13; alpha, for example,
	 * equals element 4 of that array, so an id changed here no longer matches that array.
	 */
	public static int alpha = 2130968580;
	public static int alphabeticModifiers = 2130968581;
	public static int actionMenuTextAppearance = 2130968583;
	public static int actionModeStyle = 2130968587;
	public static int actionModeWebSearchDrawable = 2130968588;
	public static int actionOverflowMenuStyle = 2130968602;
	public static int actionProviderClass = 2130968606;
	public static int activated = 2130968609;
	public static int activatedBackgroundIndicator = 2130968610;
	public static int activityChooserViewStyle = 2130968620;
	public static int adSize = 2130968621;
	public static int adSizes = 2130968622;
	public static int alphabeticModifiersDescription = 2130968647;
	public static int arrowHeadLength = 2130968738;
	public static int autoTextButtonLabel = 2130968767;
	public static int barLength = 2130968778;
	public static int borderColor = 2130968839;
	public static int borderLineWidth = 2130968841;
	public static int borderWidth = 2130968843;
	public static int borderlessButtonStyle = 2130968844;
	public static int buttonBarButtonStyle = 2130968845;
	public static int collapseContentDescription = 2130968895;
	public static int dropDownListViewStyle = 2130968980;
	public static int editTextBackground = 2130969008;
	public static int editTextStyle = 2130969016;
	public static int horizontalSpacing = 2130969187;
	public static int maxButtonHeight = 2130969345;
	public static int measureWithLargestChild = 2130969346;
	public static int numericModifiersDescription = 2130969517;
	public static int overlapAnchor = 2130969570;
	public static int panelBackground = 2130969572;
	public static int preserveIconSpacing = 2130969646;
	public static int progressBarStyleSmallTitle = 2130969651;
	public static int restoreButtonTitle = 2130969702;
	public static int secondIconFrom = 2130969759;
	public static int spinBars = 2130969840;
	public static int verticalSpacing = 2130969906;
	public static int viewPagerLayout = 2130969907;

}
