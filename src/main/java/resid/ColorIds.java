/*
 * Holds color resource ids as non-final public static int fields, read by class name and declared
 * in ascending order of value.
 */
package resid;

/**
 * Colors id class
 */
public abstract class ColorIds {
	public static int blue = 2131099670;
	public static int buttonColorFilter = 2131099671;
	public static int highlightText = 2131099684;
	public static int lightBlue = 2131099685;
	public static int primaryButtonTextColor = 2131099686;
	public static int red = 2131099687;
	public static int titleLabel = 2131099688;
	public static int transparentWhite = 2131099689;

}
