/*
 * Holds the animation resource ids of R as static fields, so other packages can reach them by
 * these names.
 */
package common;

import com.dranolix.app.msrc.R;

/**
 * アニメーションID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class AnimIds {

    public static int fade_in = R.anim.fade_in;
    public static int hold = R.anim.hold;
    public static int push_in = R.anim.push_in;
    public static int slide_up_in = R.anim.slide_up_in;
}
