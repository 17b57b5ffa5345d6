/*
 * The dropdown_text and selected_text view ids of R, held as static fields.
 */
package core;

import com.dranolix.app.msrc.R;

/**
 * ビューID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class ViewIds {

    public static int dropdown_text = R.id.dropdown_text;
    public static int selected_text = R.id.selected_text;
}
