/*
 * Exposes the placeholder image drawable id of R as a static field.
 */
package config;

import com.dranolix.app.msrc.R;

/**
 * 画像ID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class DrawableIds {

    public static int placeholderImage = R.drawable.placeholder_image;
}
