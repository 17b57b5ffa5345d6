/*
 * Hosts three mutually exclusive TopCoordinateTab views, each tagged with its
 * CoordinateTopHeaderTabLayout.Tab value. A click reads the tag and goes through selectTab, the
 * same path that outside callers use. selectTab checks only the matching tab, unchecks the other
 * two, then notifies the listener set by setListener. The checked states are the only stored
 * selection, and getSelectedTab reads them back.
 */
package com.dranolix.app.msrc.widget.top.coordinate;

import config.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

public class TopCoordinateTabLayout extends ConstraintLayout {
    public interface TabSelectionListener {
        void onTabSelected(CoordinateTopHeaderTabLayout.Tab tab);
    }
    /**
     * Field initializers run after the superclass constructor but before inflateTabs, so this
     * listener already exists when the tabs receive it.
     */
    private View.OnClickListener tabClickListener = v -> onTabClicked(v);
    private TopCoordinateTab coordinateTab;
    private TopCoordinateTab rankingTab;
    private TopCoordinateTab staffTab;

    private TabSelectionListener selectionListener;

    public TopCoordinateTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopCoordinateTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateTabs(context);
    }

    private void inflateTabs(Context context) {
        View view = View.inflate(context, R.layout.top_coordinate_tab, this);
        coordinateTab = view.findViewById(R.id.coordinate_tab);
        coordinateTab.setTag(CoordinateTopHeaderTabLayout.Tab.COORDINATE);
        // The coordinate tab starts out checked; no listener is told, since none can be registered
        // during construction.
        coordinateTab.setChecked(true);
        coordinateTab.setOnClickListener(tabClickListener);
        rankingTab = view.findViewById(R.id.ranking_tab);
        rankingTab.setTag(CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING);
        rankingTab.setOnClickListener(tabClickListener);
        staffTab = view.findViewById(R.id.staff_tab);
        staffTab.setTag(CoordinateTopHeaderTabLayout.Tab.STAFF_LIST);
        staffTab.setOnClickListener(tabClickListener);
    }

    private void onTabClicked(View view) {
        Object tag = view.getTag();
        // Views without a Tab tag are ignored, so only the three tagged tabs can change the
        // selection.
        if (!(tag instanceof CoordinateTopHeaderTabLayout.Tab)) {
            return;
        }
        CoordinateTopHeaderTabLayout.Tab tab = (CoordinateTopHeaderTabLayout.Tab) tag;
        selectTab(tab);
    }

    /**
     * Called both from clicks and from code, and notifies the listener in both cases, even when
     * the tab was already selected; tab must not be null, since equals is called on it.
     */
    public void selectTab(CoordinateTopHeaderTabLayout.Tab tab) {
        coordinateTab.setChecked(tab.equals(CoordinateTopHeaderTabLayout.Tab.COORDINATE));
        rankingTab.setChecked(tab.equals(CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING));
        staffTab.setChecked(tab.equals(CoordinateTopHeaderTabLayout.Tab.STAFF_LIST));
        if (selectionListener != null) {
            selectionListener.onTabSelected(tab);
        }
    }

    public CoordinateTopHeaderTabLayout.Tab getSelectedTab() {
        if (coordinateTab.isChecked()) {
            return CoordinateTopHeaderTabLayout.Tab.COORDINATE;
        } else if (rankingTab.isChecked()) {
            return CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING;
        } else {
            return CoordinateTopHeaderTabLayout.Tab.STAFF_LIST;
        }
    }
    public void setListener(TabSelectionListener listener) {
        this.selectionListener = listener;
    }
}
