package com.dranolix.app.msrc.widget.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import config.ColorIds;
import app.config.LayoutRes;
import app.config.ResourceIds;

/**
 * Header with ITEM, COORDINATE and STAFF tabs. setSelectedTab changes the checked state and the title
 * colors together.
 */
public class FavoriteHeaderTabLayout extends ConstraintLayout {
    public enum Tab {
        ITEM, // ITEM
        COORDINATE, // COORDINATE
        STAFF, // STAFF
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);
    }

    private FavoriteHeaderTab itemTab;
    private FavoriteHeaderTab coordinateTab;
    private FavoriteHeaderTab staffTab;

    private OnTabSelectedListener listener;

    public FavoriteHeaderTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteHeaderTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateTabs(context);
    }

    private void inflateTabs(Context context) {
        View root = inflate(context, LayoutRes.favoriteHeaderTabLayout, this);

        // ITEM
        itemTab = root.findViewById(ResourceIds.favoriteItemTab);
        itemTab.setTag(Tab.ITEM);
        // ITEM starts checked but keeps the title color from its layout until the first setSelectedTab.
        // The listener is not told about this initial state.
        itemTab.setChecked(true);
        itemTab.setOnClickListener(clickListener);

        // COORDINATE
        coordinateTab = root.findViewById(ResourceIds.favoriteCoordinateTab);
        coordinateTab.setTag(Tab.COORDINATE);
        coordinateTab.setTitleColor(ColorIds.tabUnselected);
        coordinateTab.setOnClickListener(clickListener);

        // STAFF
        staffTab = root.findViewById(ResourceIds.favoriteStaffTab);
        staffTab.setTag(Tab.STAFF);
        // STAFF has its own unselected color, both here and in setSelectedTab. Keep the two in sync.
        staffTab.setTitleColor(ColorIds.staffTabUnselected);
        staffTab.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this is already set when inflateTabs
     * uses it.
     */
    private final View.OnClickListener clickListener = v -> onTabClick(v);

    private void onTabClick(View v) {
        // each tab carries its Tab value as the view tag
        Object tag = v.getTag();
        if (!(tag instanceof Tab)) {
            return;
        }

        Tab tab = (Tab)tag;
        setSelectedTab(tab);
    }

    /**
     * Tab must be non-null. The listener fires on every call, even for the tab already selected or
     * a call from code.
     */
    public void setSelectedTab(Tab tab) {
        // the checked tab gets the selected title color, the others their own unselected color
        itemTab.setChecked(tab.equals(Tab.ITEM));
        itemTab.setTitleColor(tab.equals(Tab.ITEM) ? ColorIds.tabSelected : ColorIds.tabUnselected);

        coordinateTab.setChecked(tab.equals(Tab.COORDINATE));
        coordinateTab.setTitleColor(tab.equals(Tab.COORDINATE) ? ColorIds.tabSelected : ColorIds.tabUnselected);

        staffTab.setChecked(tab.equals(Tab.STAFF));
        staffTab.setTitleColor(tab.equals(Tab.STAFF) ? ColorIds.tabSelected : ColorIds.staffTabUnselected);

        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    /**
     * When neither ITEM nor COORDINATE is checked, STAFF is reported.
     */
    public Tab getSelectedTab() {
        if (itemTab.isChecked()) {
            return Tab.ITEM;
        }

        if (coordinateTab.isChecked()) {
            return Tab.COORDINATE;
        }

        return Tab.STAFF;
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
