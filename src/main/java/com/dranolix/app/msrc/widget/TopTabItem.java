/*
 * A text view that can be checked: setChecked stores the flag and refreshes the drawable state,
 * and onCreateDrawableState adds state_checked while the flag is set, so state-list backgrounds
 * and text colors can style the selected tab.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

public class TopTabItem extends AppCompatTextView implements Checkable {
    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    private boolean checked;

    public TopTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for the checked state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
