/*
 * Exposes integer resource identifiers as public static fields for other code to read. The ATTR_
 * fields hold fixed numeric values, while the remaining fields copy identifiers from the generated
 * R.anim class when this class is initialized. None of the fields is final, so any code may
 * reassign one, and every later reader sees the new value.
 */
package app.config;

import com.dranolix.app.msrc.R;

public abstract class AttrIds {
    /**
     * Values grow with the index number, but the declarations are in name order, so ATTR_10 to
     * ATTR_12 appear above ATTR_2 even though they hold larger values.
     */
    public static int ATTR_0 = 2130771996;
    public static int ATTR_1 = 2130771997;
    public static int ATTR_10 = 2130772022;
    public static int ATTR_11 = 2130772024;
    public static int ATTR_12 = 2130772025;
    public static int ATTR_2 = 2130771998;
    public static int ATTR_3 = 2130771999;
    public static int ATTR_4 = 2130772000;
    public static int ATTR_5 = 2130772002;
    public static int ATTR_6 = 2130772017;
    public static int ATTR_7 = 2130772019;
    public static int ATTR_8 = 2130772020;
    public static int ATTR_9 = 2130772021;

    /**
     * Several fields hold the same animation under two names. CLOSE_ENTER and closeEnter both take
     * R.anim.close_enter, and the same is true of CLOSE_EXIT and closeExit, ENTER_ANIM and
     * enterAnim, EXIT_ANIM and exitAnim, and fadeIn and fade_in. Reassigning one field of a pair
     * leaves the other unchanged.
     */
    public static int CLOSE_ENTER = R.anim.close_enter;
    public static int CLOSE_EXIT = R.anim.close_exit;
    public static int ENTER_ANIM = R.anim.enter_anim;
    public static int EXIT_ANIM = R.anim.exit_anim;
    public static int ITEM_ANIMATION = R.anim.item_animation;
    public static int alert_exit = R.anim.alert_exit;
    public static int closeEnter = R.anim.close_enter;
    /**
     * closeEnterAnim and closeExitAnim point at the separate resources close_enter_anim and
     * close_exit_anim, not at close_enter and close_exit.
     */
    public static int closeEnterAnim = R.anim.close_enter_anim;
    public static int closeExit = R.anim.close_exit;
    public static int closeExitAnim = R.anim.close_exit_anim;
    public static int enterAnim = R.anim.enter_anim;
    public static int exitAnim = R.anim.exit_anim;
    public static int fadeIn = R.anim.fade_in;
    public static int fade_in = R.anim.fade_in;
    public static int fade_out = R.anim.fade_out;
    public static int finishEnter = R.anim.finish_enter;
    public static int hideAnimation = R.anim.hide_animation;
    public static int imageCloseExit = R.anim.image_close_exit;
    public static int movieEnterAnim = R.anim.movie_enter_anim;
    public static int panelEnter = R.anim.panel_enter;
    public static int panelExit = R.anim.panel_exit;
    public static int pauseAlertEnterAnim = R.anim.pause_alert_enter_anim;
    public static int popup_hide = R.anim.popup_hide;
    public static int popup_show = R.anim.popup_show;
    public static int productInfoFadeIn = R.anim.product_info_fade_in;
    public static int shareCloseExit = R.anim.share_close_exit;
    public static int shopStockEnterAnim = R.anim.shop_stock_enter_anim;
    public static int showAnimation = R.anim.show_animation;
    public static int slideDownEnter = R.anim.slide_down_enter;
    public static int slideDownExit = R.anim.slide_down_exit;
    public static int slideLeftEnter = R.anim.slide_left_enter;
    public static int slideLeftExit = R.anim.slide_left_exit;
    public static int slideRightEnter = R.anim.slide_right_enter;
    public static int slideRightExit = R.anim.slide_right_exit;
    public static int slideUpEnter = R.anim.slide_up_enter;
    public static int slideUpExit = R.anim.slide_up_exit;
    public static int slide_down = R.anim.slide_down;
    public static int slide_in = R.anim.slide_in;
    public static int slide_out = R.anim.slide_out;
    public static int squeeze_in = R.anim.squeeze_in;
    public static int squeeze_out = R.anim.squeeze_out;
    public static int stay = R.anim.stay;
    public static int thumbnail_animation = R.anim.thumbnail_animation;
}
