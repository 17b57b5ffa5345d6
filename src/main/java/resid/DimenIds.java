/*
 * Holds dimension resource ids as non-final public static int fields on an abstract class; values
 * rise in declaration order and any code can reassign them.
 */
package resid;

/**
 * Dimensions id class
 */
public abstract class DimenIds {
	public static int activityHorizontalMargin = 2131165216;
	public static int activityVerticalMargin = 2131165217;
	public static int detailedTitleLetterSpacing = 2131165235;
	public static int detailedTitleSize = 2131165236;
	public static int highlightedTextSize = 2131165248;
	public static int labeledTextSize = 2131165249;
	public static int primaryButtonTextSize = 2131165253;
	public static int titleTextLetterSpacing = 2131165254;
	public static int titleTextSize = 2131165255;

}
