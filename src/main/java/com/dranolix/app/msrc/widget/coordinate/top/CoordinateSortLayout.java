/*
 * A sort panel that slides in over a backdrop and lets the user pick one of two sort options.
 * show() takes the caller's SortOrder, or a fresh one when null, and checks the option whose view
 * tag equals its value. It then plays the enter animation. Tapping an option writes that option's
 * tag into the same SortOrder object and leaves exactly one option checked. The reset label passes
 * the current SortOrder to the listener. The backdrop and close button only call hide().
 */
package com.dranolix.app.msrc.widget.coordinate.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.search.SortOrder;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class CoordinateSortLayout extends ConstraintLayout {
    private View rootView;
    private View backdropView;
    private ConstraintLayout sortPanel;
    private CheckableConstraintLayout sortOptionFirst;
    private CheckableConstraintLayout sortOptionSecond;
    /**
     * Starts as a default SortOrder so option taps have an object to write into; show() replaces
     * it.
     */
    private SortOrder sortType = new SortOrder();
    /**
     * The reset label is the only place that notifies it; it may stay null, which onResetClick
     * allows.
     */
    private SortTypeListener listener;

    public CoordinateSortLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSortLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the parent returns this layout itself, so rootView is the view
        // the animations run on.
        rootView = View.inflate(context, LayoutRes.coordinateSort, this);
        backdropView = rootView.findViewById(ResourceIds.backdrop);
        backdropView.setOnClickListener(this::onBackdropClick);

        ImageView closeButton = rootView.findViewById(ResourceIds.closeButton);
        closeButton.setOnClickListener(this::onCloseClick);

        sortPanel = rootView.findViewById(ResourceIds.sortPanel);
        sortOptionFirst = rootView.findViewById(ResourceIds.sortOptionFirst);
        sortOptionSecond = rootView.findViewById(ResourceIds.sortOptionSecond);

        sortOptionFirst.setOnClickListener(this::onSortOptionClick);
        sortOptionSecond.setOnClickListener(this::onSortOptionClick);

        TextView resetTextView = rootView.findViewById(ResourceIds.resetButton);
        resetTextView.setOnClickListener(this::onResetClick);
    }

    private void onBackdropClick(View view) {
        hide();
    }

    private void onCloseClick(View view) {
        hide();
    }

    private void onResetClick(View view) {
        if (listener != null) {
            listener.onSortTypeSelected(sortType);
        }
    }

    /**
     * Both options share this handler; each option's tag must be a String, or the cast throws
     * ClassCastException.
     */
    private void onSortOptionClick(View view) {
        String sortType;

        sortType = (String) view.getTag();

        // Changes the SortOrder held since show(), which may be the caller's own instance.
        this.sortType.setValue(sortType);
        // Each option compares itself to the tapped view, so only the tapped option ends up
        // checked.
        sortOptionFirst.setChecked(sortOptionFirst.equals(view));
        sortOptionSecond.setChecked(sortOptionSecond.equals(view));
    }

    /**
     * Checks the option only when its tag equals the current sort value; a null layout is skipped.
     */
    private void setSortTypeChecked(CheckableConstraintLayout layout) {
        if (layout == null) {
            return;
        }

        Object value = layout.getTag();
        // equals is called on the stored value, so getValue() must be non-null by the time show()
        // runs.
        layout.setChecked(sortType.getValue().equals(value));
    }

    /**
     * Starts the exit animation on the inflated root, then sets this view to GONE at once.
     */
    public void hide() {
        Animation anim;

        anim = AnimationUtils.loadAnimation(rootView.getContext(), AttrIds.panelExit);
        rootView.startAnimation(anim);

        setVisibility(View.GONE);
    }

    /**
     * Null input starts from a fresh SortOrder. Otherwise the given object is kept by reference,
     * so later option taps change the caller's instance.
     */
    public void show(SortOrder sortType) {
        Animation anim;

        if (sortType == null) {
            this.sortType = new SortOrder();
        } else {
            this.sortType = sortType;
        }

        // Syncs both checkmarks to the new value before the panel becomes visible.
        setSortTypeChecked(sortOptionFirst);
        setSortTypeChecked(sortOptionSecond);

        anim = AnimationUtils.loadAnimation(rootView.getContext(), AttrIds.panelEnter);
        rootView.startAnimation(anim);

        setVisibility(View.VISIBLE);
    }

    public void setListener(SortTypeListener listener) {
        this.listener = listener;
    }

    public interface SortTypeListener {
        void onSortTypeSelected(SortOrder sortType);
    }
}
