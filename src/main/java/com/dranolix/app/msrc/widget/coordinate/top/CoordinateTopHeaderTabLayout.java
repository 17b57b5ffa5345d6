/*
 * Header of three checkable tabs (coordinate, staff ranking, staff list) that checks one tab and
 * unchecks the other two. At inflation each tab is tagged with its Tab value, and all three share
 * one click listener. A click reads the tag and goes through selectTab, which updates all three
 * checked flags and then notifies the listener, if one is set. getSelectedTab reads the choice
 * back from those flags rather than from a stored field.
 */
package com.dranolix.app.msrc.widget.coordinate.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.Serializable;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class CoordinateTopHeaderTabLayout extends ConstraintLayout {
    private CoordinateTopHeaderTab coordinateTab;
    private CoordinateTopHeaderTab staffRankingTab;
    private CoordinateTopHeaderTab staffListTab;

    /**
     * May stay null: clicks before setListener still move the checked state but notify nobody.
     */
    private OnTabSelectedListener listener;

    public CoordinateTopHeaderTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateTopHeaderTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateTabs(context);
    }

    public enum Tab implements Serializable {
        COORDINATE, // コーディネート
        STAFF_RANKING, // STAFF RANKING
        STAFF_LIST,
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);
    }

    private void inflateTabs(Context context) {
        View root = inflate(context, LayoutRes.coordinateTopHeaderTabLayout, this);

        // コーディネート
        coordinateTab = root.findViewById(ResourceIds.coordinateTopCoordinateTab);
        coordinateTab.setTag(Tab.COORDINATE);
        // COORDINATE starts checked without going through selectTab, so no listener hears about
        // this initial state; none can be set yet during construction anyway.
        coordinateTab.setChecked(true);
        coordinateTab.setOnClickListener(clickListener);

        // STAFF RANKING
        staffRankingTab = root.findViewById(ResourceIds.coordinateTopStaffRankingTab);
        staffRankingTab.setTag(Tab.STAFF_RANKING);
        staffRankingTab.setOnClickListener(clickListener);

        // STAFF　LIST
        staffListTab = root.findViewById(ResourceIds.coordinateTopStaffListTab);
        staffListTab.setTag(Tab.STAFF_LIST);
        staffListTab.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run after super() returns but before the constructor body, so this is
     * already non-null when inflateTabs attaches it.
     */
    private final View.OnClickListener clickListener = v -> onTabClick(v);

    private void onTabClick(View v) {
        // each tab carries its Tab value as the view tag
        Object tag = v.getTag();
        if (!(tag instanceof Tab)) {
            return;
        }

        Tab tab = (Tab)tag;
        selectTab(tab);
    }

    /**
     * tab must be non-null because of tab.equals. Reselecting the already checked tab still
     * notifies the listener.
     */
    public void selectTab(Tab tab) {
        coordinateTab.setChecked(tab.equals(Tab.COORDINATE));
        staffRankingTab.setChecked(tab.equals(Tab.STAFF_RANKING));
        staffListTab.setChecked(tab.equals(Tab.STAFF_LIST));

        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    public Tab getSelectedTab() {
        if (coordinateTab.isChecked()) {
            return Tab.COORDINATE;
        }
        if (staffRankingTab.isChecked()) {
            return Tab.STAFF_RANKING;
        }
        // STAFF_LIST is the fallback whenever neither of the first two tabs is checked.
        return Tab.STAFF_LIST;
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
