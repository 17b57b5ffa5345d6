/*
 * Base for the items that LoopPagerAdapter shows: each instance holds at most one view, created
 * when first needed, rebound on every fetch and dropped on recycle. Subclasses define how to build
 * and bind that view, how to copy the item for the adapter's window, and what counts as the same
 * item; indexIn uses that test to map copies back to positions in the real list.
 */
package app.common;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class PointItem {
    private View view;

    @Nullable
    protected abstract View createView(@NonNull Context context);
    protected abstract void onBind();
    protected abstract void onRecycle();
    @NonNull
    protected abstract PointItem copy();
    protected abstract boolean isSameItem(@NonNull PointItem item);

    /**
     * Compares through the given object's equals, so after recycle, when the view is null, the
     * result is false.
     */
    boolean isViewOf(Object object) {
        return object.equals(this.view);
    }

    /**
     * Clears the view before onRecycle runs, so subclasses cannot reach it through this class
     * during that callback.
     */
    void recycle() {
        this.view = null;
        this.onRecycle();
    }

    View getOrCreateView(@NonNull Context context) {
        if(this.view == null) {
            // createView may return null; the method then returns null, and the next call tries to
            // create the view again.
            this.view = this.createView( context);
        }

        this.onBind();
        return this.view;
    }

    /**
     * Linear search that returns the first index whose entry isSameItem accepts, skipping null
     * entries; it returns -1 for a null or empty list or when nothing matches.
     */
    int indexIn(List items) {
        if (items == null || items.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            PointItem item = (PointItem) items.get(i);
            if (item == null) {
                continue;
            }
            if (this.isSameItem(item)) {
                return i;
            }
        }

        return -1;
    }
}
