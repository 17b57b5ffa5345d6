package com.jaygoo.widget;

import java.text.DecimalFormat;

/**
 * Stand-in for com.jaygoo.widget.SeekBar: one thumb of a RangeSeekBar, with its value and the
 * indicator text drawn above it. Without a text of its own, the indicator shows the value through
 * the bar's decimal and string formats.
 */
public class SeekBar {
    private final RangeSeekBar rangeSeekBar;
    private final boolean isLeft;
    private float progress;
    private String indicatorText;

    SeekBar(RangeSeekBar rangeSeekBar, boolean isLeft) {
        this.rangeSeekBar = rangeSeekBar;
        this.isLeft = isLeft;
    }

    public void setIndicatorText(String text) {
        this.indicatorText = text;
        rangeSeekBar.invalidate();
    }

    /** The text shown above the thumb. */
    public String getIndicatorText() {
        if (indicatorText != null) {
            return indicatorText;
        }
        String number = new DecimalFormat(rangeSeekBar.getIndicatorTextDecimalFormat()).format(progress);
        return String.format(rangeSeekBar.getIndicatorTextStringFormat(), number);
    }

    public float getProgress() {
        return progress;
    }

    public boolean isLeft() {
        return isLeft;
    }

    void setProgress(float progress) {
        this.progress = progress;
    }
}
