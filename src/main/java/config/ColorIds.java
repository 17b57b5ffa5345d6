/*
 * Color resource ids from R for alternating row backgrounds and tab states, held as static fields.
 */
package config;

import com.dranolix.app.msrc.R;

/**
 * 色ID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class ColorIds {

    /**
     * ListItem picks the even or odd color by the parity of a row's index.
     */
    public static int rowBackgroundEven = R.color.rowBackgroundEven;
    public static int rowBackgroundOdd = R.color.rowBackgroundOdd;
    public static int staffTabUnselected = R.color.staffTabUnselected;
    public static int tabSelected = R.color.tabSelected;
    public static int tabUnselected = R.color.tabUnselected;
}
