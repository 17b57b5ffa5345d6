/*
 * Backs a looping pager with a fixed-size window of copied PointItems centred on one real item,
 * with edgeCount + 1 neighbours on each side, wrapping around the ends of the real list.
 * shiftRight and shiftLeft slide the window along the real list by dropping copies at one end and
 * adding fresh copies at the other, then ask the pager to refresh. Positions the pager sees are
 * window positions; getRealPosition maps one back to a real index through PointItem.isSameItem.
 * Views are made lazily per window item in instantiateItem and released in destroyItem.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LoopPagerAdapter extends PagerAdapter {
    private final List items;
    private List window;
    private final int edgeCount;

    /**
     * With two or more items the window holds 2 × edge + 3 slots, with first in the middle: edge 1
     * gives five slots, with first at index 2. The real list is wrapped read-only, so this adapter
     * cannot change it through the wrapper.
     */
    protected LoopPagerAdapter(@NonNull List items, int first, int edge) {
        this.items = Collections.<PointItem>unmodifiableList(items);
        this.edgeCount = edge;
        this.window = this.buildWindow(first);
    }

    /**
     * Looks up an item by window position, not by real index.
     */
    private PointItem get(int position) {
        return (PointItem) this.window.get(position);
    }

    private List buildWindow(int first) {
        int number = this.items.size();
        // With one item or none, the window holds the items themselves, not copies.
        if(number <= 1) {
            return new ArrayList(this.items);
        } else {
            // Out-of-range indexes wrap only once, so edgeCount + 1 may not exceed the item count,
            // and first must be a valid real index. For example, 3 items, edge 1 and first 0 give
            // indexes -2 to 2, which become items 1, 2, 0, 1, 2.
            int right = first + this.edgeCount + 1;
            int left = first - (this.edgeCount + 1);
            List win = new ArrayList();

            // first の前後 edgeCount + 1 件を、範囲外は反対側に回り込ませてコピーする
            for (int i = left; i <= right; ++i) {
                if (i < 0) {
                    win.add(((PointItem) this.items.get(number + i)).copy());
                } else if (i > number - 1) {
                    win.add(((PointItem) this.items.get(i - number)).copy());
                } else {
                    win.add(((PointItem) this.items.get(i)).copy());
                }
            }
            return win;
        }
    }

    /**
     * Drops amount + 1 copies from the front and appends copies of the real items that follow the
     * current last one, wrapping after the end, so the window size stays the same. With 5 items, a
     * window of real 3, 4, 0, 1, 2 and amount 0, the last is 2, so a copy of 3 is appended, giving
     * 4, 0, 1, 2, 3.
     */
    public void shiftRight(int amount) {
        if(amount < 0) {
            return;
        }
        int toPosition = window.size() - 1;
        // The last slot's real index is found through isSameItem, so copies must match their
        // originals.
        int toRealPosition = this.getRealPosition(toPosition);
        if (toRealPosition == this.items.size() - 1) {
            toRealPosition = 0;
        } else {
            toRealPosition++;
        }
        for(int i = 0; i <= amount; i++) {
            window.remove(0);
            PointItem itemCopy = ((PointItem)this.items.get(toRealPosition)).copy();
            window.add(toPosition, itemCopy);

            if(toRealPosition == this.items.size() - 1) {
                toRealPosition = 0;
            } else {
                toRealPosition++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Mirrors shiftRight: drops amount + 1 copies from the end and puts copies of the real items
     * before the first one at the front, wrapping below index 0; a negative amount runs no
     * iterations but still notifies.
     */
    public void shiftLeft(int amount) {
        int toPosition = window.size() - 1;
        int toRealPosition = this.getRealPosition(0);
        // For real index 0 the previous item is the last one: size, then the decrement, gives size
        // - 1.
        if (toRealPosition == 0) {
            toRealPosition = this.items.size();
        }
        toRealPosition--;

        for(int i = 0; i <= amount; i++) {
            window.remove(toPosition);
            PointItem itemCopy = ((PointItem)this.items.get(toRealPosition)).copy();
            window.add(0, itemCopy);

            if(toRealPosition == 0) {
                toRealPosition = this.items.size() - 1;
            } else {
                toRealPosition--;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // Uses the item now at this window position and clears its cached view, so the next
        // instantiateItem for it builds a new view.
        PointItem item = this.get(position);
        item.recycle();
    }

    @Override
    public int getCount() {
        return this.window.size();
    }

    /**
     * Returns the window index of the item holding this view, which lets the pager keep pages
     * still in the window after a shift; views held by no item give POSITION_NONE.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        for (Object element : this.window) {
            PointItem item = (PointItem) element;
            if(item.isViewOf(object)) {
                int position = this.window.indexOf(item);
                if(position >= 0) {
                    return position;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page keys from instantiateItem are the views themselves.
        return view.equals(object);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PointItem item = this.get(position);

        // Reuses the item's view if it still has one, and rebinds it either way.
        View view = item.getOrCreateView(container.getContext());
        container.addView(view);
        return view;
    }

    public int getRealCount() {
        return this.items.size();
    }

    /**
     * Returns -1 when the window item matches no real item.
     */
    public int getRealPosition(int position) {
        return ((PointItem) this.window.get(position)).indexIn(this.items);
    }
}
