/*
 * Exposes the string_10 color resource id of R as a static field.
 */
package core;

import com.dranolix.app.msrc.R;

/**
 * 色ID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class ColorIds {

    public static int string_10 = R.color.string_10;
}
