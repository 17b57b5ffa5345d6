package com.dranolix.app.msrc.widget;

import app.common.DisplayUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.AttrIds2;

/**
 * Toggle Button with aspect ratio (h/w) attribute.
 * ToggleButton with aspectRatio attribute.
 * The height of the view is calculated by following formula." viewWidth * aspectRatio".
 * The default value is 0.0f.
 */
public class AspectToggleButton extends ToggleButton {

    private float aspectRatio;
    private int maxWidth;

    public AspectToggleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Without attrs, or without the aspectRatio attribute, the ratio stays 0 and the measured
     * height is 0.
     */
    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // 最大幅は 80dp とする
        maxWidth = (int) (DisplayUtil.dpToPx(80, context) + 0.5f);

        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, AttrIds2.AspectToggleButton, 0, 0);
            try {
                aspectRatio = a.getFloat(AttrIds2.AspectToggleButton_aspectRatio, 0.0f);
            } finally {
                a.recycle();
            }
        }

        // sets aspectRatio to default value(0.0f) if it is smaller than 0.0f.
        if (aspectRatio < 0.0f) {
            aspectRatio = 0.0f;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int visibleWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Width is capped at maxWidth, which is 80dp rounded to whole pixels. Height follows the
        // capped width: 400px with maxWidth 240 and ratio 0.5 gives 240 x 120.
        final int finalWidth = visibleWidth > maxWidth ? maxWidth : visibleWidth;
        final int finalHeight = (int) (finalWidth * aspectRatio);
        setMeasuredDimension(finalWidth, finalHeight);

        // The clamped sizes go to super as exact sizes, so the button lays out its text inside
        // them and keeps them.
        final int finalWidthSpec = View.MeasureSpec.makeMeasureSpec(
                finalWidth, View.MeasureSpec.EXACTLY);
        final int finalHeightSpec = View.MeasureSpec.makeMeasureSpec(
                finalHeight, View.MeasureSpec.EXACTLY);
        super.onMeasure(finalWidthSpec, finalHeightSpec);
    }
}
