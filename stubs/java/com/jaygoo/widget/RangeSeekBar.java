package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.jaygoo.widget.RangeSeekBar (the library is not served here): a range slider with
 * two thumbs between min and max that stay at least rangeInterval apart. A drag moves the nearer
 * thumb and reports to the OnRangeChangedListener (start, each change, stop); setProgress moves both
 * thumbs from code and reports the change with isFromUser false. The range comes from setRange, or
 * from the layout attributes rsb_min / rsb_max / rsb_min_interval (read by name); else 0 to 100.
 */
public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar(this, true);
    private final SeekBar rightSeekBar = new SeekBar(this, false);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float minValue = 0f;
    private float maxValue = 100f;
    private float rangeInterval = 0f;
    private String indicatorTextDecimalFormat = "0";
    private String indicatorTextStringFormat = "%s";
    private OnRangeChangedListener listener;
    private SeekBar dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute values are parsed as plain float text, so a resource reference fails to parse
        // and keeps the default, whereas the library reads these attributes through a TypedArray,
        // which resolves references.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("rsb_min".equals(name)) {
                    minValue = parse(attrs.getAttributeValue(i), minValue);
                } else if ("rsb_max".equals(name)) {
                    maxValue = parse(attrs.getAttributeValue(i), maxValue);
                } else if ("rsb_min_interval".equals(name)) {
                    rangeInterval = parse(attrs.getAttributeValue(i), rangeInterval);
                }
            }
        }
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(dp(2));
        rangePaint.setColor(Color.DKGRAY);
        rangePaint.setStrokeWidth(dp(3));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        leftSeekBar.setProgress(minValue);
        rightSeekBar.setProgress(maxValue);
    }

    private static float parse(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRange(float min, float max) {
        setRange(min, max, rangeInterval);
    }

    public void setRange(float min, float max, float minInterval) {
        if (max <= min) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        minValue = min;
        maxValue = max;
        rangeInterval = Math.min(Math.max(minInterval, 0f), max - min);
        setProgress(leftSeekBar.getProgress(), rightSeekBar.getProgress());
    }

    public void setRangeInterval(float interval) {
        setRange(minValue, maxValue, interval);
    }

    /** Moves both thumbs; values are kept in the range and rangeInterval apart. */
    public void setProgress(float leftValue, float rightValue) {
        float left = clamp(Math.min(leftValue, rightValue), minValue, maxValue - rangeInterval);
        float right = clamp(Math.max(leftValue, rightValue), left + rangeInterval, maxValue);
        leftSeekBar.setProgress(left);
        rightSeekBar.setProgress(right);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    public void setProgress(float value) {
        setProgress(value, maxValue);
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    public float getMinProgress() {
        return minValue;
    }

    public float getMaxProgress() {
        return maxValue;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setIndicatorTextDecimalFormat(String format) {
        indicatorTextDecimalFormat = format;
        invalidate();
    }

    public void setIndicatorTextStringFormat(String format) {
        indicatorTextStringFormat = format;
        invalidate();
    }

    String getIndicatorTextDecimalFormat() {
        return indicatorTextDecimalFormat;
    }

    String getIndicatorTextStringFormat() {
        return indicatorTextStringFormat;
    }

    private float thumbRadius() {
        return dp(10);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius() + dp(16);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() - dp(16);
    }

    private float xOf(float value) {
        float width = trackRight() - trackLeft();
        return trackLeft() + width * (value - minValue) / (maxValue - minValue);
    }

    private float valueAt(float x) {
        float width = Math.max(trackRight() - trackLeft(), 1f);
        return minValue + (maxValue - minValue) * (x - trackLeft()) / width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (dp(12) + dp(8) + thumbRadius() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() - getPaddingBottom() - thumbRadius() - dp(2);
        float leftX = xOf(leftSeekBar.getProgress());
        float rightX = xOf(rightSeekBar.getProgress());
        canvas.drawLine(trackLeft(), centerY, trackRight(), centerY, trackPaint);
        canvas.drawLine(leftX, centerY, rightX, centerY, rangePaint);
        for (SeekBar seekBar : new SeekBar[] { leftSeekBar, rightSeekBar }) {
            float x = seekBar == leftSeekBar ? leftX : rightX;
            canvas.drawCircle(x, centerY, thumbRadius(), thumbPaint);
            canvas.drawCircle(x, centerY, thumbRadius(), trackPaint);
            canvas.drawText(seekBar.getIndicatorText(), x, centerY - thumbRadius() - dp(6), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float toLeft = Math.abs(x - xOf(leftSeekBar.getProgress()));
                float toRight = Math.abs(x - xOf(rightSeekBar.getProgress()));
                dragging = toLeft <= toRight ? leftSeekBar : rightSeekBar;
                if (toLeft == toRight && x > xOf(rightSeekBar.getProgress())) {
                    dragging = rightSeekBar;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragging.isLeft());
                }
                moveDragged(x);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    moveDragged(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveDragged(event.getX());
                    }
                    boolean isLeft = dragging.isLeft();
                    dragging = null;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, isLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveDragged(float x) {
        float value = valueAt(x);
        if (dragging == leftSeekBar) {
            leftSeekBar.setProgress(clamp(value, minValue, rightSeekBar.getProgress() - rangeInterval));
        } else {
            rightSeekBar.setProgress(clamp(value, leftSeekBar.getProgress() + rangeInterval, maxValue));
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.getProgress(), rightSeekBar.getProgress(), true);
        }
    }
}
