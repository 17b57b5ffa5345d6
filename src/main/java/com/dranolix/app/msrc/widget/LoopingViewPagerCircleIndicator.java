/*
 * A horizontal row of dot indicators for a looping banner pager. setViewPager clears the row and
 * builds one CheckableImageView per real page, with the first dot checked. It stays hidden unless
 * there are at least two pages, and moves its page-change subscription to the new pager.
 * onPageSelected maps the looping adapter position back to a real index with getRealPosition, and
 * setCheck checks only the dot at that index.
 */
package com.dranolix.app.msrc.widget;

import app.common.DisplayUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.common.LoopPagerAdapter;

import app.config.IdRes;

public class LoopingViewPagerCircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private TopMainBannerViewPager viewPager;

    public LoopingViewPagerCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopingViewPagerCircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setCheck(int position) {
        int childCount = getChildCount();
        // Child index i is compared with the real position. A position at or past the child count
        // leaves every dot unchecked.
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof Checkable) {
                final Checkable iv = (Checkable) v;
                iv.setChecked(i == position);
            }
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        final int pos = viewPager.getRealPosition(position);
        setCheck(pos);
    }

    public void setViewPager(TopMainBannerViewPager newPager) {
        // 既存のアイコン全削除
        removeAllViews();
        LoopPagerAdapter adapter = newPager.getAdapter();
        if (adapter == null) {
            setVisibility(GONE);
            return;
        }
        int count = adapter.getRealCount();
        // With no adapter or a single page, the indicator is hidden. The method returns before
        // newPager.addOnPageChangeListener is called and before viewPager is assigned.
        if (count <= 1) {
            setVisibility(GONE);
            return;
        }
        // 2枚以上の時だけ表示
        setVisibility(VISIBLE);

        Context context = getContext();
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // Each dot gets 2dp left and right margins and 4dp top and bottom margins. One
        // LayoutParams object is shared by all the dots.
        int wMargin = (int) DisplayUtil.dpToPx(2.0F, context);
        int hMargin = (int) DisplayUtil.dpToPx(4.0F, context);
        layoutParams.setMargins(wMargin, hMargin, wMargin, hMargin);
        for (int i = 0 ; i < count ; i++) {
            CheckableImageView pageIndicator = new CheckableImageView(context);
            pageIndicator.setLayoutParams(layoutParams);
            pageIndicator.setImageResource(IdRes.INDICATOR_DOT);
            // The first dot starts checked no matter which page the pager is showing; the next
            // onPageSelected call corrects it.
            if (i == 0) {
                pageIndicator.setChecked(true);
            }
            addView(pageIndicator);
        }

        // Unsubscribing from the previous pager keeps it from driving this indicator after the
        // switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        newPager.addOnPageChangeListener(this);

        // viewPager is assigned only on this path, and onPageSelected reads it.
        viewPager = newPager;
    }
}
