/*
 * Draws one dot per pager page and highlights the dot for the selected page. Each setter reads the
 * page count from the pager's adapter, rebuilds the dots with createDots, and registers a
 * page-change listener wrapped in PageListener. Before that, it removes the listener its own
 * previous call installed. The plain and looping setters keep separate bindings but share the dots
 * array.
 */
package com.dranolix.app.msrc.widget;

import app.common.LoopPagerAdapter;
import app.common.LoopViewPager;
import app.config.DimenIds;
import app.config.IdRes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageControlView extends LinearLayout {

	/**
	 * Replaced by createDots on every setter call that gets past its checks; index i stands for
	 * real page i.
	 */
	private ImageView[] dots;

	private PageListener viewPagerBinding = null;
	private PageListener loopingPagerBinding = null;

	private int dotResId = IdRes.dot_normal;
	private int selectedDotResId = IdRes.dot_selected;
	private int dotSizeResId = DimenIds.dot_size;

	public PageControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Callers pass a count of at least 1, which dots[0] relies on. Each dot is square with half
	 * its size as left and right margin, so a 10 px dot gets 5 px on each side and neighbours sit
	 * 10 px apart.
	 */
	private void createDots(int count) {
		removeAllViews();
		dots = new ImageView[count];
		for (int i = 0; i < dots.length; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(dotResId);
			int dotSize = getResources().getDimensionPixelSize(dotSizeResId);
			LayoutParams params = new LayoutParams(dotSize, dotSize);
			int margin = dotSize / 2;
			params.setMargins(margin, 0, margin, 0);
			dot.setLayoutParams(params);
			addView(dot);
			dots[i] = dot;
		}
		dots[0].setImageResource(selectedDotResId);
	}

	public void setLoopingViewPager(LoopViewPager viewPager) {
		// The old listener is dropped before the checks below, so an early return leaves the old
		// dots showing but no longer updated by this binding.
		if (loopingPagerBinding != null) {
			loopingPagerBinding.removeListener();
		}
		LoopPagerAdapter adapter = viewPager.getLoopingAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getRealCount();
		if (count < 1) {
			return;
		}
		createDots(count);
		loopingPagerBinding = new PageListener(viewPager, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Positions come from the looped adapter, so they are bounded by
				// adapter.getCount() and passed through getRealPosition before indexing dots. The
				// count check skips updates once either setter has rebuilt dots with another size.
				if ((count == dots.length) && (position < adapter.getCount())) {
					for (int i = 0; i < count; i++) {
						dots[i].setImageResource(dotResId);
					}
					int realPosition = adapter.getRealPosition(position);
					dots[realPosition].setImageResource(selectedDotResId);
				}
			}
		});
	}

	public void setViewPager(ViewPager viewPager) {
		if (viewPagerBinding != null) {
			viewPagerBinding.removeListener();
		}
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		if (count < 1) {
			return;
		}
		createDots(count);
		viewPagerBinding = new PageListener(viewPager, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Adapter positions index dots directly here.
				if ((count == dots.length) && (position < dots.length)) {
					for (int i = 0; i < count; i++) {
						dots[i].setImageResource(dotResId);
					}
					dots[position].setImageResource(selectedDotResId);
				}
			}
		});
	}

	/**
	 * Keeps a pager together with the listener registered on it in the constructor, so
	 * removeListener detaches it from that same pager.
	 */
	private class PageListener {

		private ViewPager viewPager;
		private ViewPager.OnPageChangeListener listener;

		PageListener(ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
			this.viewPager = viewPager;
			this.listener = listener;
			viewPager.addOnPageChangeListener(listener);
		}

		private void removeListener() {
			viewPager.removeOnPageChangeListener(listener);
		}
	}
}
