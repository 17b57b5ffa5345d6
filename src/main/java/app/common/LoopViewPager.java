/*
 * A ViewPager that fakes endless scrolling with a LoopPagerAdapter: when scrolling settles near
 * either edge of the adapter's window, it shifts the window and jumps back without animation to
 * offscreen limit + 1. A page-change listener follows the scroll state and blocks touch
 * interception while a page is moving. Recentering goes through the adapter passed to
 * setLoopingAdapter, so that method is the one to bind adapters with.
 */
package app.common;

import app.image.SlowScrollViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * アダプタのウィンドウを移動させることで無限スクロールを疑似的に実現するViewPager。
 */

public abstract class LoopViewPager extends SlowScrollViewPager {

    private LoopPagerAdapter loopAdapter;
    /**
     * Starts true and is set again by setLoopingAdapter; it is cleared at the first page that
     * comes to rest, which also lifts the interception block.
     */
    private boolean needsReposition = true;
    /**
     * While true, onInterceptTouchEvent returns false, so the pager does not take touch events
     * from its children.
     */
    private boolean interceptBlocked;
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // Position where scrolling last came to rest with zero offset.
        private int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // A non-zero offset means the pager is between pages; zero offset means it rests
            // exactly on position.
            if (Float.compare(positionOffset, 0f) != 0 || positionOffsetPixels != 0) {
                // Page scrolling start
                interceptBlocked = true;
            } else {
                // Page selected
                lastPosition = position;
                if (LoopViewPager.this.needsReposition) {
                    LoopViewPager.this.needsReposition = false;
                    LoopViewPager.this.interceptBlocked = false;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged( int state ) {
            // Recenters only when idle, so the window is never rebuilt in the middle of a drag or
            // fling.
            if(state == ViewPager.SCROLL_STATE_IDLE) {
                recenterIfNeeded();
                interceptBlocked = false;
            } else {
                interceptBlocked = true;
            }
        }

        @Override
        public void onPageSelected(int position) {
            interceptBlocked = (lastPosition == position);
        }
    };

    public LoopViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        this.interceptBlocked = false;
        this.addOnPageChangeListener(pageListener);
    }

    private void shiftRight(int amount) {
        this.loopAdapter.shiftRight(amount);
        refreshPosition();
    }

    private void shiftLeft(int amount) {
        this.loopAdapter.shiftLeft(amount);
        refreshPosition();
    }

    /**
     * With window size N and offscreen limit m, a position at or past N - 1 - m shifts right by
     * position - (N - 1 - m), and a position at or below m shifts left by m - position; each shift
     * moves the window one more item than that. For N 5 and m 1, position 3 calls shiftRight(0)
     * and position 1 calls shiftLeft(0), position 2 stays, and refreshPosition returns to 2.
     */
    private void recenterIfNeeded() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        int margin = getOffscreenPageLimit();
        int position = getCurrentItem();

        int maxPosition = adapter.getCount() - (1 + margin);
        if (position >= maxPosition) {
            shiftRight(position - maxPosition);
        } else if (position <= margin) {
            shiftLeft(margin - position);
        }
    }

    private void refreshPosition() {
        // With offscreen limit 1 this jumps to slot 2, the centre of a five-slot window built with
        // edge 1.
        setCurrentItem(getOffscreenPageLimit() + 1, false);
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev) {
        // Returning false leaves events to the children while a page is moving.
        if ( this.interceptBlocked ) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public LoopPagerAdapter getLoopingAdapter() {
        return loopAdapter;
    }

    /**
     * Passing null detaches the adapter without repositioning; a non-null adapter resets
     * needsReposition and jumps to the start slot.
     */
    public void setLoopingAdapter(LoopPagerAdapter a) {
        super.setAdapter(a);
        loopAdapter = a;
        if (a != null) {
            this.needsReposition = true;
            this.refreshPosition();
        }
    }
}
