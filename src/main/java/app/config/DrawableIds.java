/*
 * Exposes the item placeholder drawable id as a static field.
 */
package app.config;

import com.dranolix.app.msrc.R;

/**
 * 画像ID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class DrawableIds {

    public static int itemPlaceholder = R.drawable.item_placeholder;
}
