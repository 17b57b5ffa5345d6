/*
 * A LinearLayout with a checked state that is exposed as state_checked for state-list drawables.
 * It implements OnClickListener with onClick toggling, but it never registers itself. A caller
 * must pass it to setOnClickListener, on this layout or on another view, for clicks to flip the
 * state.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Checkable な LinearLayout
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable, View.OnClickListener {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableLinearLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableLinearLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(final View v) {
        // The clicked view is ignored, so any view that uses this layout as its listener toggles
        // this layout.
        toggle();
    }

    @NonNull
    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // The extra slot holds the merged state_checked; without the +1 the merge has no room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Refreshes the drawable state only on a real change.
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
