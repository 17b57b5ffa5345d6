package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.d_2;

public class SearchFreeWordTextView extends d_2 {
    public SearchFreeWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.showDropDown();
        return super.onTouchEvent(event);
    }
}
