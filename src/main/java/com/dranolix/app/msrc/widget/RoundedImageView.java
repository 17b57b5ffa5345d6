/*
 * An image view whose height can follow its measured width through an aspectRatio attribute read
 * once at construction.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import views.BaseImageView;

import res.R;

public class RoundedImageView extends BaseImageView {

    /**
     * Height-to-width ratio; NaN, the default when the attribute is absent or no attributes are
     * given, leaves measuring to the superclass.
     */
    private float aspectRatio = Float.NaN;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            aspectRatio = a.getFloat(R.styleable.RoundedImageView_aspectRatio, Float.NaN);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the superclass width and derives height from it, e.g. width 301 with ratio 0.75
        // gives 225.75, truncated to 225; ratios of zero or less are ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!Float.isNaN(aspectRatio) && aspectRatio > 0) {
            int width = getMeasuredWidth();
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);
        }
    }
}
