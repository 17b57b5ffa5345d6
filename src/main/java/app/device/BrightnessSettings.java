/*
 * Saves, changes and restores the system screen brightness mode and level, and offers a dialog
 * that opens the system screen where the user grants the write-settings permission these calls
 * need. Each of the three write paths first checks Settings.System.canWrite and returns silently
 * without it, and any exception while reading or writing is swallowed. Call saveSettings before
 * setBrightness so that restoreSettings has real values to put back; otherwise restoreSettings
 * writes the fields' zero defaults.
 */
package app.device;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class BrightnessSettings {
	private Context context;
	/**
	 * Both stay 0 until saveSettings runs with permission and without an exception.
	 */
	private int saved_mode;
	private int saved_level;
	
	public BrightnessSettings(Context context)
	{
		this.context = context;
	}
	
	// 明るさの設定を変更する権限を取得する.
	private void openWriteSettings(DialogInterface dialog, int button)
	{
		// A package: URI for this app makes the settings screen open on this app's own entry.
		final String package_uri = String.format("package:%s", context.getApplicationInfo().packageName);
		final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse(package_uri));
		context.startActivity(intent);
	}
	
	// 権限を確認する.
	public void showPermissionDialog()
	{
		(new AlertDialog.Builder(context))
			.setTitle("システム設定の明るさの変更")
			.setMessage("画面の明るさの自動調整を行うにはシステム設定の変更を許可する必要があります。\n明るさの自動調整を有効にするとバーコード等が読み込みやすくなります。 \nシステム設定の変更の許可画面を開きますか？")
			.setPositiveButton("はい", (dialog, button) -> this.openWriteSettings(dialog, button))
			.setNegativeButton("いいえ", null )
			.show();
	}
	
	// 現在の明るさ状態を保存する.
	public void saveSettings()
	{
		if (canWriteSettings() == false) {
			return;
		}
		try {
			final ContentResolver content_resolver = context.getContentResolver();
			// A missing mode falls back to manual, and a missing level falls back to 0.
			saved_mode = android.provider.Settings.System.getInt(content_resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			saved_level = android.provider.Settings.System.getInt(content_resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
		} catch (Exception e) {
			; // NOP.
		}
	}
	
	// 明るさ設定の権限が与えられているか？
	public Boolean canWriteSettings()
	{
		return Boolean.valueOf(android.provider.Settings.System.canWrite(context));
	}
	
	// 明るさを設定する.
	public void setBrightness(Integer level)
	{
		if (canWriteSettings().booleanValue() == false) {
			return;
		}
		try {
			final ContentResolver content_resolver = context.getContentResolver();
			// 自動調整の場合、手動に変更する.
			if (android.provider.Settings.System.getInt(content_resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				android.provider.Settings.System.putInt(content_resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			// The level is passed unchecked, and the platform reads this setting as 0 to 255. A
			// null Integer throws NullPointerException here, which the catch swallows.
			android.provider.Settings.System.putInt(content_resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, level.intValue());
		} catch (Exception e) {
			; // NOP.
		}
	}
	
	// 前回設定されていた明るさに戻す.
	public void restoreSettings()
	{
		if (canWriteSettings() == false) {
			return;
		}
		try {
			final ContentResolver content_resolver = context.getContentResolver();
			// The mode is written before the level, in the same order as setBrightness.
			android.provider.Settings.System.putInt(content_resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, saved_mode);
			android.provider.Settings.System.putInt(content_resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, saved_level);
		} catch (Exception e) {
			; // NOP.
		}
	}
}
