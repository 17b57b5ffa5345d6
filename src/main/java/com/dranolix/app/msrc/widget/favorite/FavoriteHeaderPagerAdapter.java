/*
 * Supplies a ViewPager with three favorite pages (item, coordinate and staff tabs), each a
 * two-column RecyclerView grid fed by a FavoriteAdapter that lives as long as this pager adapter.
 * instantiateItem inflates a page, builds a fresh layout manager that keeps the previous scroll
 * position, and after the first layout pass adds a scroll listener that loads further pages and
 * shows or hides the activity's bottom bar. destroyItem only detaches the adapter, so loaded data
 * outlives the page view. Adapter callbacks are passed on to a FavoriteHeaderListener, which
 * setListener must supply before any callback arrives.
 */
package com.dranolix.app.msrc.widget.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class FavoriteHeaderPagerAdapter extends PagerAdapter
        implements FavoriteAdapter.FavoriteListener {

    /**
     * Holds one tab's adapter and its current layout manager; neither is dropped when the page
     * view is destroyed, so items and scroll state carry over to the next view of that tab.
     */
    static class FavoriteTab {
        FavoriteTab(Context context, FavoriteHeaderTabLayout.Tab type, FavoriteAdapter.FavoriteListener listener) {
            this.context = context;
            adapter = new FavoriteAdapter(context, type, listener);
            createLayoutManager();
        }

        public FavoriteAdapter getAdapter() {
            return adapter;
        }

        public GridLayoutManager getLayoutManager() {
            return layoutManager;
        }

        /**
         * Replaces the stored manager on every call, because a LayoutManager can be attached to
         * only one RecyclerView and each instantiated page brings a new one; orientation 1 is
         * vertical.
         */
        public GridLayoutManager createLayoutManager() {
            layoutManager = new GridLayoutManager(context, 2);
            layoutManager.setOrientation(1);
            // empty cells span both columns
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewTypeValue = adapter.getItemViewType(position);
                    // An empty cell takes both columns and fills a whole row, while every other
                    // view type takes one, so normal items sit two per row.
                    return FavoriteListItem.ViewType.fromCode(viewTypeValue) == FavoriteListItem.ViewType.ITEM_EMPTY_CELL ? 2 : 1;
                }
            });
            return layoutManager;
        }

        private final Context context;
        private final FavoriteAdapter adapter;
        private GridLayoutManager layoutManager;
    }

    public FavoriteHeaderPagerAdapter(Context context) {
        // Insertion order fixes the page positions: item is 0, coordinate is 1 and staff is 2,
        // matching getCount of 3.
        tabs = new ArrayList<FavoriteTab>() {{
            add(new FavoriteTab(context, FavoriteHeaderTabLayout.Tab.ITEM, FavoriteHeaderPagerAdapter.this));
            add(new FavoriteTab(context, FavoriteHeaderTabLayout.Tab.COORDINATE, FavoriteHeaderPagerAdapter.this));
            add(new FavoriteTab(context, FavoriteHeaderTabLayout.Tab.STAFF, FavoriteHeaderPagerAdapter.this));
        }};

        // The activity and indicator are looked up once here; the indicator is later used only for
        // its height, and the activity supplies the spinner and bottom bar.
        activity = BrandRegistry.getInstance().getActivity();
        indicator = activity.findViewById(ResourceIds.tab_indicator);
    }

    /**
     * Reload results are ignored.
     */
    private static void onLoadResult(Boolean success) {}

    /**
     * Reloads all three tabs, including pages that are not currently instantiated.
     */
    public void reload() {
        for (FavoriteTab tab : tabs)
            tab.getAdapter().reloadAll(FavoriteHeaderPagerAdapter::onLoadResult);
    }

    public void setListener(FavoriteHeaderListener listener) {
        this.listener = listener;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclerView recyclerView = ((View) object).findViewById(ResourceIds.recycler_view);
        // Children are kept so instantiateItem can still read the old scroll position.
        recyclerView.swapAdapter(null, false);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(LayoutRes.favorite_page, container, false);
        container.addView(view);

        RecyclerView recyclerView = view.findViewById(ResourceIds.recycler_view);
        FavoriteTab tab = tabs.get(position);
        GridLayoutManager curLayoutManager = tab.getLayoutManager();
        GridLayoutManager layoutManager;

        if (curLayoutManager == null) {
            layoutManager = tab.createLayoutManager();
        }
        else {
            // carry the previous scroll position over to the new layout manager
            int firstVisibleItem = curLayoutManager.findFirstVisibleItemPosition();
            int topOffset = 0;

            // The first child may sit partly above the top, giving a negative offset: top -30 with
            // padding 0 gives -30, so the new manager restores the exact pixel position.
            View firstVisibleChild = curLayoutManager.getChildAt(0);
            if (firstVisibleChild != null) {
                topOffset = firstVisibleChild.getTop() - curLayoutManager.getPaddingTop();
            }

            layoutManager = tab.createLayoutManager();
            layoutManager.scrollToPositionWithOffset(firstVisibleItem, topOffset);
        }

        recyclerView.setLayoutManager(layoutManager);

        FavoriteAdapter adapter = tab.getAdapter();
        recyclerView.setAdapter(adapter);
        // Keeps up to 20 off-screen item views around so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself makes sure the scroll listener is added only once per page view;
                // otherwise every layout pass would add another one.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private int scrollAccumulator = 0;
                    // Read when the listener is created after the first layout, by which point the
                    // indicator has been measured.
                    private int indicatorHeight = indicator.getHeight();
                    private boolean loading = false;

                    // loads the next page once the last item is visible while scrolling down
                    private void maybeLoadNextPage(int firstVisibleItemPosition, int visibleItemCount, int totalItemCount, int dy) {
                        // Only downward scrolling (positive dy) can trigger a load.
                        if (dy <= 0)
                            return;

                        if (loading)
                            return;

                        if (adapter.getEndReached())
                            return;

                        if (totalItemCount == 0)
                            return;

                        // True when the last item is laid out: with 30 items, first visible 24 and
                        // 6 children, 6 + 24 = 30 triggers a load.
                        if (totalItemCount == visibleItemCount + firstVisibleItemPosition) {
                            // The loading flag is per page, so the shared spinner also stops a
                            // second load while another one is in progress.
                            if (activity.isSpinnerShowing())
                                return;

                            loading = true;
                            activity.showSpinner();

                            // loading stays true until onPageLoaded clears it, whatever the
                            // result.
                            adapter.loadNextPage(this::onPageLoaded);
                        }
                    }

                    private void onPageLoaded(Boolean result) {
                        loading = false;
                        activity.hideSpinner();
                    }

                    // Receives -dy, so scrolling down adds negative amounts and hides the bar,
                    // while scrolling up adds positive amounts and shows it.
                    private void updateIndicatorVisibility(int firstVisibleItemPosition, int visibleItemCount, int totalItemCount, int dy) {
                        if (scrollAccumulator > 0 && dy < 0) {
                            // reset to 0 when scroll direction changes
                            scrollAccumulator = 0;
                        }
                        else if (scrollAccumulator < 0 && dy > 0) {
                            // reset to 0 when scroll dir changes
                            scrollAccumulator = 0;
                        }

                        scrollAccumulator += dy;
                        if (scrollAccumulator == 0) {
                            return;
                        }

                        // The threshold is an eighth of the indicator height: with a height of 96,
                        // downward steps of 5 accumulate -5, -10, -15, and -15 passes -12, which
                        // hides the bar and starts the count again.
                        if (scrollAccumulator > (indicatorHeight / 8)) {
                            // show mode indicator
                            setIndicatorVisible(true);
                            scrollAccumulator = 0;
                        }
                        else if (scrollAccumulator < -(indicatorHeight / 8)) {
                            // hide mode indicator
                            setIndicatorVisible(false);
                            scrollAccumulator = 0;
                        }

                        // This is the same last-item condition used for loading, so the bar always
                        // comes back at the end of the list.
                        if (totalItemCount - visibleItemCount == firstVisibleItemPosition) {
                            // force to show mode indicator when reaching at last item
                            setIndicatorVisible(true);
                            scrollAccumulator = 0;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Positions are computed once and shared by both handlers; layoutManager
                        // is the one captured from instantiateItem for this page.
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        maybeLoadNextPage(firstVisibleItemPosition, visibleItemCount, totalItemCount, dy);
                        updateIndicatorVisibility(firstVisibleItemPosition, visibleItemCount, totalItemCount, -dy);
                    }
                });
            }
        });

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Toggles the activity's bottom bar, and only when the state changes; the flag is shared by
     * all pages and starts out true.
     */
    public void setIndicatorVisible(boolean visible) {
        if (visible != indicatorVisible) {
            activity.setBottomBarVisible(visible);
            indicatorVisible = visible;
        }
    }

    /**
     * These overrides forward adapter callbacks to the listener, some under different names, for
     * example onItemClick becomes onItemSelected and onActionClick becomes onTitleChanged.
     */
    @Override
    public void removeProduct(String productId, String sizeCode, Runnable onSuccess, Runnable onFailure) {
        listener.removeProduct(productId, sizeCode, onSuccess, onFailure);
    }

    @Override
    public void onItemClick(String itemId) {
        listener.onItemSelected(itemId);
    }

    @Override
    public void onItemAction(String itemId) {
        listener.onItemOpened(itemId);
    }

    @Override
    public void onProductOpened(String itemId) {
        listener.onProductOpened(itemId);
    }

    @Override
    public void onActionClick(String title) {
        listener.onTitleChanged(title);
    }

    @Override
    public void onAddedToCart() {
        listener.onCartUpdated();
    }

    @Override
    public void onLoginRequired() {
        listener.onLoginRequired();
    }

    /**
     * Fixed at three tabs by the constructor; positions index into this list.
     */
    private final List<FavoriteTab> tabs;
    private final MainActivity activity;
    private final TabIndicator indicator;

    private FavoriteHeaderListener listener;
    private boolean indicatorVisible = true;

    /**
     * Implemented by the owner of the pager to receive the forwarded favorite actions.
     */
    public interface FavoriteHeaderListener {
        void removeProduct(String productId, String sizeCode, Runnable onSuccess, Runnable onFailure);
        void onItemSelected(String itemId);
        void onItemOpened(String itemId);
        void onProductOpened(String itemId);
        void onTitleChanged(String title);
        void onCartUpdated();
        void onLoginRequired();
    }
}
