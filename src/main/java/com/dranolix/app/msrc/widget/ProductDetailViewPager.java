/*
 * Pages through an adapter that can grow at either end, keeping the user near the middle. A
 * page-change listener sets swipeLocked for any nonzero scroll offset or non-idle scroll state,
 * and while it is set onInterceptTouchEvent declines to take touches from child views. When the
 * pager settles, loadMorePages asks the LoopingPagerAdapter for more pages near an edge, and
 * refreshPages then jumps without animation to position offscreen limit + 1. setAdapter must run
 * before any edge loading, because the add methods call the stored adapter directly.
 */
package com.dranolix.app.msrc.widget;

import app.image.SlowScrollViewPager;

import app.product.detail.LoopingPagerAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ProductDetailViewPager extends SlowScrollViewPager {

	private LoopingPagerAdapter pagerAdapter;

	private boolean swipeLocked;

	/**
	 * Cleared by the first scroll callback that lands exactly on a page, which also unlocks
	 * swiping that one time.
	 */
	private boolean needsRefresh = true;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		private int currentPage = 0;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (Float.compare(positionOffset, 0.0f) != 0 || positionOffsetPixels != 0) {
				swipeLocked = true;
				return;
			}
			if (currentPage == position) {
				swipeLocked = false;
			}
			currentPage = position;
			if (needsRefresh) {
				needsRefresh = false;
				swipeLocked = false;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state != 0) {
				swipeLocked = true;
				return;
			}
			loadMorePages();
			swipeLocked = false;
		}

		@Override
		public void onPageSelected(int position) {
			swipeLocked = currentPage == position;
		}
	};

	public ProductDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	private void initListeners() {
		swipeLocked = false;
		addOnPageChangeListener(pageChangeListener);
	}

	private void addPagesForward(int pageCount) {
		pagerAdapter.loadNext(pageCount);
		refreshPages();
	}

	private void addPagesBackward(int pageCount) {
		pagerAdapter.loadPrevious(pageCount);
		refreshPages();
	}

	// Near either end of the pages, extend the adapter so paging can continue.
	private void loadMorePages() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}

		int offscreenLimit = getOffscreenPageLimit();
		int currentItem = getCurrentItem();
		// An item at or past edgePosition, or at or below the offscreen limit, counts as near an
		// end; e.g. 10 pages and a limit of 2 give an edge of 7, and item 1 loads 2 - 1 = 1 page
		// backward.
		int edgePosition = adapter.getCount() - (offscreenLimit + 1);

		if (currentItem >= edgePosition) {
			addPagesForward(edgePosition - currentItem);
		} else if (currentItem <= offscreenLimit) {
			addPagesBackward(offscreenLimit - currentItem);
		}
	}

	public boolean isSwipeLocked() {
		return swipeLocked;
	}

	public void resetPages(int resourceId) {
		// The listener is detached while recentering, so the jump made by refreshPages does not
		// run its scroll handling or start another edge load.
		removeOnPageChangeListener(pageChangeListener);
		pagerAdapter.recenter(resourceId);
		refreshPages();
		addOnPageChangeListener(pageChangeListener);
	}

	public void refreshPages() {
		setCurrentItem(getOffscreenPageLimit() + 1, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeLocked) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setAdapter(LoopingPagerAdapter adapter) {
		super.setAdapter(adapter);
		pagerAdapter = adapter;
		if (adapter != null) {
			refreshPages();
		}
	}
}
