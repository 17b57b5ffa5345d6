/*
 * Contract for LoopingPagerAdapter pages: build or reuse a view, find itself in a source list,
 * recognise its view, release it, and copy itself.
 */
package app.product.detail;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class PagerItem {
    abstract View createView(Context context, View.OnClickListener clickListener);
    abstract int findMatchingIndex(List list);
    abstract boolean matchesView(Object object);
    abstract void release();
    abstract PagerItem copy();
}
