/*
 * Exposes the coordinate list fragment layout id of R as a static field.
 */
package config;

import com.dranolix.app.msrc.R;

/**
 * レイアウトID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class Layouts {

    public static int fragmentCoordinateList = R.layout.fragment_coordinate_list;
}
