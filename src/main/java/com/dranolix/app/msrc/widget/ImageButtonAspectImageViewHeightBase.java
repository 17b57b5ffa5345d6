/*
 * An ImageView that works as a checkable toggle and sizes itself from its measured height and an
 * aspect ratio. Every click calls toggle, which flips the checked flag and refreshes the drawable
 * state. onCreateDrawableState then adds state_checked, so state-list drawables can follow the
 * flag. onMeasure lets ImageView measure first, then caps the height, derives the width from it
 * and caps the width.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import app.config.AttrIds2;

public class ImageButtonAspectImageViewHeightBase extends ImageView implements Checkable, View.OnClickListener{
	
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	private boolean checked;

	private static final String TAG = ImageButtonAspectImageViewHeightBase.class.getSimpleName();


	/**
	 * Height-to-width ratio read from the styled attribute, defaulting to 1 (square); onMeasure
	 * divides the height by it to get the width.
	 */
	protected float aspectRatio;

	/**
	 * Caps mirrored from setMaxWidth/setMaxHeight, because onMeasure needs to read them back.
	 */
	private int maxWidth;
	private int maxHeight;

	/***
	 * コンストラクタ
	 */
	public ImageButtonAspectImageViewHeightBase(Context context,final AttributeSet attrs){
		super(context, attrs);
		this.setOnClickListener(this);
		
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds2.ASPECT_IMAGE_VIEW);
        aspectRatio = a.getFloat(AttrIds2.ASPECT_IMAGE_VIEW_RATIO, 1f);
        a.recycle();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onClick(View v) {

		this.toggle();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room to append state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int divHeight = 0;
		int measuredHeight = getMeasuredHeight();
		if (measuredHeight > maxHeight) {
			divHeight =  maxHeight;
		} else {
			divHeight = measuredHeight;
		}
		int divWidth = 0;
		// Example: measured height 120, maxHeight 100 and ratio 0.5 give height 100 and width 100
		// / 0.5 = 200, which is then capped at maxWidth.
		int calcWidth = (int)(divHeight / aspectRatio);
		if (calcWidth > maxWidth) {
			divWidth = maxWidth;
		} else {
			divWidth = calcWidth;
		}
		setMeasuredDimension(divWidth, divHeight);		
	}

	@Override
	public void setChecked(boolean checked) {
		// Returning early on an unchanged value avoids a needless drawable-state refresh.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		refreshDrawableState();
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		this.maxHeight = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		this.maxWidth = maxWidth;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
	
}
