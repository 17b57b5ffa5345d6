/*
 * A RelativeLayout that acts as a checkable button made of an optional icon stacked above an
 * optional one-line label. Both children are built in the constructor from styled attributes and
 * placed in a vertical, horizontally centred LinearLayout that fills the button. The container and
 * both children duplicate the parent's state, so their selectors follow the button's pressed and
 * enabled state. Checked state lives in a field. toggle swaps the icon drawable and the text
 * colour between the checked and unchecked variants read from the same attributes, and it does so
 * only when both children exist.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AttrIds2;

public class ImageTextButton extends RelativeLayout implements Checkable {
	protected ImageView icon; // アイコン
	protected TextView text; // テキスト
	protected LinearLayout container; // アイコンとテキスト用のコンテナ

	private Drawable uncheckedIcon;
	private Drawable checkedIcon;
	private int checkedTextColor;
	private int uncheckedTextColor;

	protected boolean checked;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				AttrIds2.IMAGE_TEXT_BUTTON);
		Drawable iconDrawable = a
				.getDrawable(AttrIds2.IMAGE_TEXT_BUTTON_ICON);
		// Default label colour is black at alpha 178 of 255, the same default used for
		// uncheckedTextColor below.
		int textColor = a.getColor(AttrIds2.IMAGE_TEXT_BUTTON_TEXT_COLOR, Color.argb(178, 0, 0, 0));
		String textValue = a.getString(AttrIds2.IMAGE_TEXT_BUTTON_TEXT);

		// コンテナの生成
		container = new LinearLayout(context);

		// アイコンが設定されているなら、LinearLayoutにアイコン紐づけ
		if (iconDrawable != null) {
			icon = new ImageView(context);
			icon.setImageDrawable(iconDrawable);
			icon.setAdjustViewBounds(true);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			icon.setDuplicateParentStateEnabled(true);
			container.addView(icon, createIconLayoutParams());
		}

		// テキストが設定されているなら、LinearLayoutにテキスト紐づけ
		if(textValue != null) {
			text = new TextView(context);
			text.setText(textValue);
			text.setTextColor(textColor);
			text.setLines(1);
			text.setSingleLine();
			text.setEllipsize(null);
			text.setTypeface(Typeface.DEFAULT);
			// The label always uses a fixed 10sp size, the default typeface and one line without
			// ellipsis, whatever the theme says.
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			text.setDuplicateParentStateEnabled(true);
			container.addView(text, createTextLayoutParams());
		}

		// background がセットされていたら外しておく
		container.setBackground(null);

		container.setDuplicateParentStateEnabled(true);

		// LinearLayoutを自身のViewに紐づけ
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		addView(container, params);

		setClickable(true);
		
		// These reads must come before a.recycle(), because a TypedArray cannot be read once it is
		// recycled.
		uncheckedIcon = a.getDrawable(AttrIds2.IMAGE_TEXT_BUTTON_ICON);
		checkedIcon = a.getDrawable(AttrIds2.IMAGE_TEXT_BUTTON_CHECKED_ICON);
		uncheckedTextColor = a.getColor(AttrIds2.IMAGE_TEXT_BUTTON_TEXT_COLOR, Color.argb(178, 0, 0, 0));
		checkedTextColor = a.getColor(AttrIds2.IMAGE_TEXT_BUTTON_CHECKED_TEXT_COLOR, Color.WHITE);

		a.recycle();
	}

	private ImageView getIcon() {
		return this.icon;
	}

	protected LinearLayout.LayoutParams createIconLayoutParams() {
		LinearLayout.LayoutParams iconParams = new  LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A zero height with weight 1 gives the icon all the vertical space left after the label
		// takes its wrap_content height.
		iconParams.weight = 1;
		iconParams.height = 0;
		return iconParams;
	}

	protected LinearLayout.LayoutParams createTextLayoutParams() {
		return new  LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Gives the icon's laid-out width, which is 0 before layout; it requires the icon attribute to
	 * have been set, since icon is null otherwise.
	 */
	public int getIconWidth(){
		// アイコンのwidthを取得
		return getIcon().getWidth();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Routing through toggle means the icon and colour swap only happens when the value
		// actually changes.
		if (this.checked != checked) {
			toggle();
		}
	}

	@Override
	public void toggle() {
		checked = !checked;
		// With only an icon or only a label, just the flag changes and nothing is restyled.
		if (icon != null && text != null) {
			// 内部のイメージとテキストカラーを変更
			icon.setImageDrawable(checked ? checkedIcon : uncheckedIcon);
			text.setTextColor(checked ? checkedTextColor : uncheckedTextColor);
		}
		postInvalidate();
	}
}
