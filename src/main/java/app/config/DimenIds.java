package app.config;

/**
 * Static and not final, so any class can reassign these at run time.
 */
public abstract class DimenIds {
    public static int DIMEN_0 = 2131165186;
    public static int DIMEN_1 = 2131165187;
    public static int DIMEN_2 = 2131165189;
    public static int DIMEN_3 = 2131165190;
    public static int DIMEN_4 = 2131165191;
    public static int DIMEN_5 = 2131165351;
    public static int DIMEN_6 = 2131165357;
    public static int DIMEN_7 = 2131165986;
    public static int DIMEN_8 = 2131165996;
}
