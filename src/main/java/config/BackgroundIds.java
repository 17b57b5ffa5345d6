/*
 * Drawable ids of the two sale tags, on sale and sale ended, copied from R.
 */
package config;

import com.dranolix.app.msrc.R;

/**
 * 背景画像ID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class BackgroundIds {

    public static int tagOnSale = R.drawable.tag_on_sale;
    public static int tagSaleEnded = R.drawable.tag_sale_ended;
}
