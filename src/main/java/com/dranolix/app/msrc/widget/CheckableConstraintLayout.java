/*
 * Adds a checked state to ConstraintLayout. setChecked stores the flag and refreshes the drawable
 * state, and onCreateDrawableState then adds state_checked while the flag is set, so state-list
 * backgrounds and colors follow it. Clicks do not toggle it; callers must use setChecked or
 * toggle.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Checkable な ConstraintLayout
 */
public class CheckableConstraintLayout extends ConstraintLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableConstraintLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableConstraintLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStypeAttr) {
        super(context, attrs, defStypeAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @NonNull
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The +1 reserves a slot for state_checked; without it, mergeDrawableStates would have no
        // room for the extra state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(final boolean checked) {
        // An unchanged value skips the refresh, so repeated calls with the same state do no
        // drawable work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
