/*
 * Exposes the notice action icon drawable id as a static field.
 */
package app.config;

import com.dranolix.app.msrc.R;

/**
 * 画像ID定数クラス。リソースファイルを参照するための静的変数群。
 */
public abstract class DrawableRes {

    public static int noticeActionIcon = R.drawable.notice_action_icon;
}
