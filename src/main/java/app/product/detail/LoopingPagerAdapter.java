/*
 * Feeds a ViewPager a sliding window of copies of the source items, so that paging appears to wrap
 * around. The window is built around source index 0 at construction. loadNext and loadPrevious
 * shift it, recenter rebuilds it, and each of them calls notifyDataSetChanged. Window entries are
 * mapped back to source positions by content through findMatchingIndex, and pages are tied to
 * entries through the views those entries create.
 */
package app.product.detail;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoopingPagerAdapter extends PagerAdapter {
    private final List items;
    /**
     * With at least two source items, the window holds 2 × sideCount + 3 entries.
     */
    private final int sideCount;
    private final ItemClickListener clickListener;
    private List visibleItems;

    public interface ItemClickListener {
        void onSelect(PagerItem item);
    }

    LoopingPagerAdapter(List items, int sideCount, ItemClickListener clickListener) {
        super();
        this.items = items;
        this.sideCount = sideCount;
        this.clickListener = clickListener;
        this.visibleItems = buildWindow();
    }

    // Copies of the items around index 0, wrapping past both ends of the source list.
    private List buildWindow() {
        int sourceSize = items.size();
        // With zero or one source item, the window holds the source items themselves and no
        // copies are made.
        if (sourceSize <= 1) {
            return new ArrayList<>(items);
        }
        // For example, sideCount 1 over four items runs i from -2 to 2 and copies items 2, 3, 0,
        // 1, 2; the double modulo maps negative indexes back into range.
        int start = -(sideCount + 1);
        int end = sideCount + 1;
        List window = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            PagerItem item;
            if (i < 0) {
                item = (PagerItem) items.get(((i % sourceSize) + sourceSize) % sourceSize);
            } else if (i > sourceSize - 1) {
                item = (PagerItem) items.get(i % sourceSize);
            } else {
                item = (PagerItem) items.get(i);
            }
            // Copies let one source item appear several times in the window, each copy with its
            // own view.
            window.add(item.copy());
        }
        return window;
    }

    private void onItemClick(PagerItem item, View view) {
        clickListener.onSelect(item);
    }

    // Drops the first limit + 1 entries and appends the source items that follow the last one.
    public void loadNext(int limit) {
        if (limit < 0) {
            return;
        }
        int lastWindowIndex = visibleItems.size() - 1;
        // The source position is found by content, so with duplicate source items it is the first
        // equal one; a failed lookup (-1) makes the next index 0.
        int sourceIndex = findSourceIndex(lastWindowIndex);
        if (sourceIndex == items.size() - 1) {
            sourceIndex = 0;
        } else {
            sourceIndex++;
        }
        // For the window 2, 3, 0, 1, 2 with limit 0, item 3 follows the last entry; dropping the
        // first entry and appending a copy of 3 gives 3, 0, 1, 2, 3, and the window size stays the
        // same.
        int count = 0;
        Iterator iterator = visibleItems.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            if (count <= limit) {
                iterator.remove();
            }
            count++;
        }
        for (int i = 0; i <= limit; i++) {
            PagerItem source = (PagerItem) items.get(sourceIndex);
            visibleItems.add(source.copy());
            if (sourceIndex == items.size() - 1) {
                sourceIndex = 0;
            } else {
                sourceIndex++;
            }
        }
        notifyDataSetChanged();
    }

    // Drops the last limit + 1 entries and prepends the source items that precede the first one.
    public void loadPrevious(int limit) {
        int lastWindowIndex = visibleItems.size() - 1;
        // For the window 2, 3, 0, 1, 2 with limit 0, item 1 precedes the first entry; dropping the
        // last entry and inserting a copy of 1 in front gives 1, 2, 3, 0, 1. A negative limit
        // changes nothing but still notifies.
        int sourceIndex = findSourceIndex(0);
        if (sourceIndex == 0) {
            sourceIndex = items.size();
        }
        sourceIndex--;
        for (int i = 0; i <= limit; i++) {
            visibleItems.remove(visibleItems.size() - 1);
            PagerItem source = (PagerItem) items.get(sourceIndex);
            visibleItems.add(0, source.copy());
            if (sourceIndex == 0) {
                sourceIndex = items.size() - 1;
            } else {
                sourceIndex--;
            }
            lastWindowIndex--;
        }
        notifyDataSetChanged();
    }

    // Rebuilds the window around the given source index.
    public void recenter(int center) {
        int sourceSize = items.size();
        // With zero or one source item the window holds the source items themselves (see
        // buildWindow), so it is left as it is.
        if (sourceSize <= 1) {
            return;
        }
        visibleItems.clear();
        // Same shape as buildWindow but centred on center.
        int start = center - (sideCount + 1);
        // For example, center 3 with sideCount 1 over four items gives 1, 2, 3, 0, 1, with the
        // center item at window index sideCount + 1.
        int end = center + sideCount + 1;
        for (int i = start; i <= end; i++) {
            PagerItem item;
            if (i < 0) {
                item = (PagerItem) items.get(((i % sourceSize) + sourceSize) % sourceSize);
            } else if (i > sourceSize - 1) {
                item = (PagerItem) items.get(i % sourceSize);
            } else {
                item = (PagerItem) items.get(i);
            }
            visibleItems.add(item.copy());
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        for (Object entry : visibleItems) {
            PagerItem item = (PagerItem) entry;
            if (item.matchesView(view)) {
                item.release();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        Iterator iterator = visibleItems.iterator();
        while (iterator.hasNext()) {
            PagerItem item = (PagerItem) iterator.next();
            if (item.matchesView(object)) {
                int index = visibleItems.indexOf(item);
                if (index >= 0) {
                    return index;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerItem item = getItem(position);
        // The listener reports the window entry, which is a copy, not the source item.
        View view = item.createView(container.getContext(), v -> onItemClick(item, v));
        container.addView(view);
        // The view itself is the page key that isViewFromObject and matchesView compare against.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public int getSourceCount() {
        return items.size();
    }
    
    public PagerItem getItem(int position) {
        return (PagerItem) visibleItems.get(position);
    }
    
    int findSourceIndex(int position) {
        return getItem(position).findMatchingIndex(items);
    }
}
