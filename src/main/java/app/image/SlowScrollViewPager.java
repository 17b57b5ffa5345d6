/*
 * ViewPager whose page changes always scroll for 500 ms using ScrollInterpolator, done by
 * replacing ViewPager's private mScroller through reflection during construction.
 */
package app.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.anim.ScrollInterpolator;

public abstract class SlowScrollViewPager extends ViewPager {
  private static class FixedDurationScroller extends Scroller {
    private FixedDurationScroller(Context context) {
      super(context, new ScrollInterpolator());
    }

    // Ignores the requested duration so every page change takes the same time.
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      super.startScroll(startX, startY, dx, dy, 500);
    }
  }

  public SlowScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    initScroller();
  }

  // Swaps the pager's private scroller field for the fixed-duration one.
  private void initScroller() {
    try {
      Class<?> viewpager = ViewPager.class;
      Field scroller = viewpager.getDeclaredField("mScroller");
      scroller.setAccessible(true);
      scroller.set(this, new FixedDurationScroller(getContext()));
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
