/*
 * Holds the banner image view ID from the generated R class in a static field, read at class
 * initialization.
 */
package app;

import com.dranolix.app.msrc.R;

/**
 * ビューID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class ResourceIds {

    public static int bannerImage = R.id.bannerImage;
}
