/*
 * A free-word text field whose suggestion drop-down is opened on every touch, before the touch is
 * handled as usual, rather than only after typing.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class SearchFreeWordTextView extends AppCompatAutoCompleteTextView {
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
