/*
 * Copies view ids from R into static fields, so code that looks up views can use these names
 * instead of R. The fields are plain static ints rather than compile-time constants, so they get
 * their values when the class loads and cannot serve as switch case labels.
 */
package common;

import com.dranolix.app.msrc.R;

/**
 * ビューID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class ViewIds {

    public static int backButton = R.id.backButton;
    public static int categoryIconImageView = R.id.categoryIconImageView;
    public static int centerTitleTextView = R.id.centerTitleTextView;
    public static int drawer_button_image = R.id.drawer_button_image;
    public static int drawer_layout = R.id.drawer_layout;
    public static int fav_animation_image = R.id.fav_animation_image;
    public static int main_container = R.id.main_container;
    public static int menu_button = R.id.menu_button;
    public static int progress_bar = R.id.progress_bar;
    public static int tab_container = R.id.tab_container;
    public static int tab_indicator = R.id.tab_indicator;
    public static int toolbar = R.id.toolbar;
}
