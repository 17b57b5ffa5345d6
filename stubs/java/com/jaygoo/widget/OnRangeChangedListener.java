package com.jaygoo.widget;

/**
 * Stand-in for com.jaygoo.widget.OnRangeChangedListener (the RangeSeekBar library is not served
 * here): told of every change of the two values, and of the start and end of each drag.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
