/*
 * Pager whose three pages stand for the FavoriteHeaderTabLayout tabs. selectTab turns a tab into a
 * page index, and page changes are turned back into tabs for the listener given to bindAdapter.
 */
package com.dranolix.app.msrc.widget.favorite;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class FavoriteViewPager extends ViewPager {
    public interface OnTabChangedListener {
        void onTabChanged(FavoriteHeaderTabLayout.Tab tab);
    }

    public FavoriteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ITEM maps to 0, COORDINATE to 1, anything else to 2. For pages 0 to 2 this is the inverse of
     * tabForPosition.
     */
    private int positionForTab(FavoriteHeaderTabLayout.Tab tab) {
        switch (tab) {
            case ITEM:
                return 0;
            case COORDINATE:
                return 1;
        }

        return 2;
    }

    /**
     * Any position other than 0 or 1, including 3 or a negative value, maps to STAFF.
     */
    private FavoriteHeaderTabLayout.Tab tabForPosition(int position) {
        switch (position) {
            case 0:
                return FavoriteHeaderTabLayout.Tab.ITEM;
            case 1:
                return FavoriteHeaderTabLayout.Tab.COORDINATE;
        }

        return FavoriteHeaderTabLayout.Tab.STAFF;
    }

    public void selectTab(FavoriteHeaderTabLayout.Tab tab, Boolean smoothScroll) {
        // smoothScroll is unboxed here, so it must be non-null.
        setCurrentItem(positionForTab(tab), smoothScroll);
    }

    /**
     * listener must be non-null. Only onPageSelected forwards anything, mapping the position to a tab; the
     * other two callbacks do nothing.
     */
    public void bindAdapter(FavoriteHeaderPagerAdapter adapter, final OnTabChangedListener listener) {
        // addOnPageChangeListener adds rather than replaces, so calling bindAdapter twice makes
        // both listeners fire.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, settling on page 1 reports COORDINATE.
                listener.onTabChanged(tabForPosition(position));
            }
        });
        setAdapter(adapter);
    }
}
