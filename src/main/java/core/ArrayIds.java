/*
 * Exposes the twoselect_label array resource id of R as a static field.
 */
package core;

import com.dranolix.app.msrc.R;

/**
 * 配列ID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class ArrayIds {

    public static int twoselect_label = R.array.twoselect_label;
}
