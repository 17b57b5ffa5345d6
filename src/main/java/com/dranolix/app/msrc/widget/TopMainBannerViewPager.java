/*
 * Keeps a banner pager scrolling endlessly by never letting the current page reach either end of
 * the adapter. Each time scrolling comes to rest, checkLoopBounds checks whether the current item
 * is within the offscreen limit of an end. If it is, the LoopPagerAdapter is asked to shift its
 * content and the pager jumps, without animation, back to page limit + 1. The page-change listener
 * and onInterceptTouchEvent share the touchBlocked flag, so the pager stops intercepting touches
 * while a scroll or correction is under way. resetPending keeps this in place until the first
 * settled frame after a new adapter is set.
 */
package com.dranolix.app.msrc.widget;

import app.common.LoopPagerAdapter;
import app.image.SlowScrollViewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 無限ループスクロールが出来るViewPager.
 */
public class TopMainBannerViewPager extends SlowScrollViewPager {

    /**
     * Returns the stored LoopPagerAdapter, which stays null until setAdapter is called with one.
     */
    @Override
    public LoopPagerAdapter getAdapter() {
        return adapter;
    }

    // アダプター
    private LoopPagerAdapter adapter;

    @UiThread
    public TopMainBannerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Maps a pager position to the adapter's own index, so an adapter must have been set before
     * this is called.
     */
    public int getRealPosition(int position){
        return adapter.getRealPosition(position);
    }

    private boolean resetPending = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager does not take over the gesture from its children while a
        // loop correction is in progress.
        if (touchBlocked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * タッチイベントを無効（キャンセルされたように）にするか
     */
    private boolean touchBlocked;

    private void init() {
        touchBlocked = false;
        addOnPageChangeListener(pageChangeListener);
    }

    /***
     * ViewPagerにアダプターを設定.
     */
    public void setAdapter(LoopPagerAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        // A null adapter only clears the pager and selects no start page.
        if (adapter != null) {
            resetPending = true;
            selectStartPage();
        }
    }

    /**
     * 無限ループ処理するためのページング用リスナ.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Both offset values are zero only when the pager rests exactly on a page, and any
            // other frame counts as mid-scroll.
            if (Float.compare(positionOffset, 0f) == 0 && positionOffsetPixels == 0) {
                // 「スクロールしていない」かつ「選択したオブジェクトの位置が原点」（スクロールしていない）
                lastPosition = position;
                // アダプター設定後の最初の停止時にタッチを有効に戻す
                if (resetPending) {
                    resetPending = false;
                    touchBlocked = false;
                }
            } else {
                // それ以外は無限ループ位置補正中にする
                touchBlocked = true;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state != SCROLL_STATE_IDLE) {
                touchBlocked = true;
                return;
            }

            // スクロールが停止した時点でループの境界位置かどうかチェックをしてループ（無限）する
            checkLoopBounds();
            // Touches are re-enabled only after the boundary check and any jump it causes.
            touchBlocked = false;
        }

        @Override
        public void onPageSelected(int position) {
            // 新旧位置が同じ時はタッチを無効にする
            touchBlocked = lastPosition == position;
        }
    };

    /**
     * 末尾側の境界でアダプターの位置をずらし、開始位置を選び直す.
     * 
     * @param mod 動かす位置修正
     */
    private void shiftForward(int mod) {
        adapter.shiftRight(mod);// 位置を移動
        selectStartPage();// 新しい位置を選択
    }

    /**
     * 先頭側の境界でアダプターの位置をずらし、開始位置を選び直す.
     * 
     * @param mod 移動する位置修正
     */
    private void shiftBackward(int mod) {
        adapter.shiftLeft(mod);// 位置を移動
        selectStartPage();// 新しい位置を選択
    }

    /**
     * ループチェックをして位置をリセットする.
     */
    private void checkLoopBounds() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Example: limit 1 and count 10 give last = 8. Position 8 or 9 shifts forward by 0 or 1,
        // and position 0 or 1 shifts backward by 1 or 0. Either way the pager then jumps to page
        // 2.
        final int limit = getOffscreenPageLimit();
        final int position = getCurrentItem();
        final int last = adapter.getCount() - (limit + 1);
        if (position >= last) {
            shiftForward(position - last);
        } else if (position <= limit) {
            shiftBackward(limit - position);
        }
    }

    /**
     * 無限ループを進めるための開始位置を選択.
     */
    public void selectStartPage() {
        // With the default offscreen limit of 1 this selects page 2, one past the positions that
        // checkLoopBounds shifts backward.
        setCurrentItem(getOffscreenPageLimit() + 1, false);
    }
}
