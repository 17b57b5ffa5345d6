/*
 * Shows a two-column grid of coordinate or staff entries under a sort and filter bar, with pages
 * supplied by RankingAdapter. newInstance packs the tab, search condition and sort into the
 * arguments, and onCreateView reads them back. onResume posts initAdapter, which builds the layout
 * manager and adapter once per view and loads the first page. On success it restores the scroll
 * position saved in onPause. A scroll listener, attached after the first layout, requests further
 * pages at the end of the list and shows or hides the bottom bar and header. Sort and filter
 * choices replace the stored condition and reload from the first page.
 */
package app.coordinate.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import config.Layouts;
import app.config.ResourceIds;
import app.fragment2.BaseFragment;
import app.fragment2.ProductWishlistBase;
import app.search.SearchCondition;
import app.search.SortOrder;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateSortLayout;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateSqueezeLayout;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Cells send item, message, favorite and tab callbacks here, and the sort and squeeze panels
 * report their choices through the listeners set in onCreateView.
 */
public class CoordinateListFragment extends ProductWishlistBase implements RankingAdapter.RankingListener, CoordinateSortLayout.SortTypeListener, CoordinateSqueezeLayout.FilterListener {
    private RecyclerView recyclerView;
    private CoordinateTopHeaderTabLayout.Tab tabType = CoordinateTopHeaderTabLayout.Tab.COORDINATE;
    /**
     * Set by each onCreateView and cleared by initAdapter, so the adapter setup runs once per view
     * even though every onResume schedules it.
     */
    private boolean pendingInit;
    private GridLayoutManager gridLayoutManager;
    private ConstraintLayout headerLayout;
    private ImageButton sortButton;
    private ImageButton squeezeButton;
    /**
     * Shared by the scroll listener and onPause; true means the bottom bar and header are shown,
     * and onPause resets it to true.
     */
    private boolean toolbarVisible = true;

    private RankingAdapter adapter;

    private SearchCondition coordinateParam;
    private SortOrder sortOption;

    private TabIndicator tabIndicator;
    private CoordinateSortLayout sortLayout;
    private CoordinateSqueezeLayout squeezeLayout;

    /**
     * Captured in onPause() and applied by restoreScrollPosition() only after the first load in
     * initAdapter() succeeds.
     */
    private int savedFirstPosition = 0;
    /**
     * Pixel distance of the first child's top from the top padding, e.g. child top 40 with padding
     * 16 gives 24.
     */
    private int savedOffset = 0;

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    /**
     * Returns without action when getMainActivity() yields null, as the other callbacks here do.
     */
    @Override
    public void onMessage(String brand) {
        MainActivity mainActivity = getMainActivity();
        if(mainActivity == null) return;
        mainActivity.showCoordinateDetail(brand, true);
    }
    @Override
    public void onItemClick(String coordinateId) {
        MainActivity mainActivity = getMainActivity();
        if(mainActivity == null) return;
        mainActivity.showStaffDetail(coordinateId);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keys match those written by newInstance.
            tabType = (CoordinateTopHeaderTabLayout.Tab) bundle.getSerializable("tabType");
            coordinateParam = (SearchCondition) bundle.getSerializable("param");
            sortOption = (SortOrder) bundle.getSerializable("sort");
        }

        listener.setPageTitle(getPageType(), "スタッフコーディネート");

        // The tab indicator belongs to the activity's layout rather than this fragment's view.
        tabIndicator = (TabIndicator) findActivityView(ResourceIds.tabIndicator);
        tabIndicator.setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(Layouts.fragmentCoordinateList, container, false);

        recyclerView = rootView.findViewById(ResourceIds.coordinateRecyclerView);
        // Removed on its first call so the scroll listener is added exactly once, after layout has
        // given the tab indicator its height.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private int scrollAccum = 0;
                    // Read once at attach time; the show or hide threshold is an eighth of it,
                    // e.g. 160 px gives 20 px.
                    private int tabHeight = tabIndicator.getHeight();

                    // Blocks a second page request until onLoaded runs.
                    private boolean loading = false;

                    // Requests the next page once the end of the list is visible.
                    private void checkLoadMore(int pos, int count, int total, int dy) {
                        // Loads only while scrolling down with the last item attached, e.g. pos 18
                        // + count 6 == total 24 triggers, but 17 + 6 does not.
                        if (dy <= 0 || loading || adapter.isLastPageReached() || total == 0 || total != (pos + count)) return;
                        // Also skips while a spinner from a sort or filter reload is showing.
                        if(isSpinnerShowing()) return;

                        loading = true;
                        showSpinner();
                        adapter.load(this::onLoaded);
                    }

                    // The result is ignored, so the flag and spinner clear whether the page loaded
                    // or not.
                    private void onLoaded(Boolean ignored) {
                        loading = false;
                        hideSpinner();
                    }

                    // Shows or hides the bottom bar and header once enough scrolling has accumulated.
                    private void updateToolbarVisibility(int pos, int count, int total, int dy) {
                        // A change of direction restarts the sum, so the threshold has to be
                        // crossed in one direction.
                        if (scrollAccum > 0 && dy < 0 || scrollAccum < 0 && dy > 0) {
                            scrollAccum = 0;
                        }
                        // dy arrives negated: scrolling toward the top adds, scrolling down
                        // subtracts.
                        scrollAccum += dy;

                        if (scrollAccum == 0) return;

                        if (scrollAccum > (tabHeight / 8)) {
                            if (!toolbarVisible) {
                                listener.setBottomBarVisible(true);
                                toolbarVisible = true;
                                showHeader();
                            }

                            scrollAccum = 0;
                        } else if (scrollAccum < -(tabHeight / 8)) {
                            if (toolbarVisible) {
                                listener.setBottomBarVisible(false);
                                toolbarVisible = false;
                                hideHeader();
                            }

                            scrollAccum = 0;
                        }

                        // Once the attached children reach the last item, e.g. pos 18 with count 6
                        // and total 24, the bars are forced back on.
                        if (pos == (total - count)) {
                            if (!toolbarVisible) {
                                listener.setBottomBarVisible(true);
                                toolbarVisible = true;
                                showHeader();
                            }

                            scrollAccum = 0;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Counts attached children, which can include partly visible rows.
                        int count = recyclerView.getChildCount();
                        int total = gridLayoutManager.getItemCount();
                        int pos = gridLayoutManager.findFirstVisibleItemPosition();

                        checkLoadMore(pos, count, total, dy);
                        // Negated so that scrolling down, with positive dy, hides the bars.
                        updateToolbarVisibility(pos, count, total, -dy);
                    }
                });
            }
        });

        pendingInit = true;

        headerLayout = rootView.findViewById(ResourceIds.sortFilterBar);
        // The bar starts transparent; restoreScrollPosition fades it in after the first successful
        // load.
        headerLayout.setAlpha(0);

        sortButton = rootView.findViewById(ResourceIds.sortButton);
        sortButton.setOnClickListener(this::onSortButtonClick);

        squeezeButton = rootView.findViewById(ResourceIds.squeezeButton);
        squeezeButton.setOnClickListener(this::onSqueezeButtonClick);

        sortLayout = rootView.findViewById(ResourceIds.sortLayout);
        sortLayout.setListener(this);

        squeezeLayout = rootView.findViewById(ResourceIds.squeezeLayout);
        squeezeLayout.setListener(this);

        return rootView;
    }

    @Override
    public void onFavoriteChanged(String memberId, Boolean favorited, CheckableImageView checkedView) {
        MainActivity mainActivity = getMainActivity();
        if(mainActivity == null) return;
        if(favorited) {
            mainActivity.startFavAnimation(checkedView);
        } else {
            mainActivity.cancelFavAnimation();
        }
    }

    @Override
    public void onTabSelected(CoordinateTopHeaderTabLayout.Tab tab) {
        tabType = tab;
        updateTitle();

        if (tab == CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING) {
            // On the ranking tab the sort button fades out and stops taking clicks as the fade
            // begins.
            sortButton.animate()
                    .withStartAction(this::disableSortButton)
                    .setDuration(300)
                    .alpha(0)
                    .start();
        } else {
            sortButton.animate()
                    .withStartAction(this::enableSortButton)
                    .setDuration(300)
                    .alpha(1)
                    .start();
        }
    }

    @Override
    public void onFilterChanged(SearchCondition coordinateParam) {
        this.coordinateParam = coordinateParam;

        if (squeezeLayout != null) {
            squeezeLayout.hide();
        }
        // Each showSpinner() here is followed by hideSpinner() on success, on failure and when
        // there is no adapter.
        showSpinner();

        // Success scrolls to the top; failure, or no adapter yet, only hides the spinner.
        loadWithCallback(this::scrollToTopThenReload, () -> loadAfterStaff(this));
    }

    @Override
    public void onSortTypeSelected(SortOrder sortOption) {
        this.sortOption = sortOption;

        if (sortLayout != null) {
            sortLayout.hide();
        }

        showSpinner();

        loadWithCallback(this::scrollToTopThenLoad, () -> loadAfterSort(this));
    }

    /**
     * Failure path of a sort reload; it only hides the spinner.
     */
    private static void loadAfterSort(CoordinateListFragment fragment) {
        fragment.hideSpinner();
    }

    private void scrollToTopThenLoad() {
        gridLayoutManager.scrollToPosition(0);
        hideSpinner();
    }

    /**
     * Failure path of a filter reload; it only hides the spinner.
     */
    private static void loadAfterStaff(CoordinateListFragment fragment) {
        fragment.hideSpinner();
    }

    private void scrollToTopThenReload() {
        gridLayoutManager.scrollToPosition(0);
        hideSpinner();
    }

    private void onSortButtonClick(View view) {
        // The panel opens with the current sort preselected.
        sortLayout.show(sortOption);
    }

    private void onSqueezeButtonClick(View view) {
        // On staff tabs, only catalog keys whose key, value and mappedKey are all non-empty are
        // offered. An empty result is passed as null, while other tabs pass an empty list.
        List<String> searchBrands = new ArrayList<String>();
        if (tabType == CoordinateTopHeaderTabLayout.Tab.STAFF_LIST || tabType == CoordinateTopHeaderTabLayout.Tab.STAFF_RANKING) {
            ArrayList<CategoryCatalog.MapEntry> mapEntries = CategoryCatalog.getInstance().getMapEntries();
            for (CategoryCatalog.MapEntry mapEntry : mapEntries) {
                if (mapEntry.key == null || mapEntry.key.isEmpty()) continue;
                if (mapEntry.value == null || mapEntry.value.isEmpty()) continue;
                if (mapEntry.mappedKey == null || mapEntry.mappedKey.isEmpty()) continue;

                searchBrands.add(mapEntry.key);
            }

            if (searchBrands.isEmpty()) {
                // The squeeze panel therefore receives null, not an empty list, when no staff
                // brand qualifies.
                searchBrands = null;
            }
        }

        squeezeLayout.show(tabType, coordinateParam, searchBrands, null);
    }

    /**
     * Failure callback of the initial load, which leaves the saved scroll position unapplied.
     */
    private static void doNothing() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tabIndicator != null) {
            tabIndicator.clearAnimation();
            toolbarVisible = true;
        }

        // Nothing to save before initAdapter has run.
        if (gridLayoutManager == null) return;

        savedFirstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        View firstChild = gridLayoutManager.getChildAt(0);
        savedOffset = (firstChild != null) ? (firstChild.getTop() - gridLayoutManager.getPaddingTop()) : 0;
    }

    /**
     * Success callback of the first load in initAdapter; it also fades in the header, which starts
     * transparent.
     */
    private void restoreScrollPosition() {
        gridLayoutManager.scrollToPositionWithOffset(savedFirstPosition, savedOffset);
        showHeader();
    }

    /**
     * Shared first-page load: refreshes the title, then loads with the current sort and condition.
     * With no adapter yet, onFailure runs at once so callers' spinners still close.
     */
    private void loadWithCallback(Runnable onSuccess, Runnable onFailure) {
        if (adapter != null) {
            updateTitle();
            adapter.loadFirst(sortOption, coordinateParam, (success) -> runIfTrue(onSuccess, onFailure, success));
        } else {
            onFailure.run();
        }
    }

    /**
     * Routes the adapter's Boolean result to one of the two callbacks.
     */
    private static void runIfTrue(Runnable onTrue, Runnable onFalse, Boolean success) {
        if (success) {
            onTrue.run();
        } else {
            onFalse.run();
        }
    }

    /**
     * Runs from the delayed post in onResume. It returns early when setup is done or no context is
     * attached, and in the second case pendingInit stays true so a later resume retries.
     */
    private void initAdapter() {
        if(!pendingInit) return;
        Context context = getContext();
        if (context == null) return;

        pendingInit = false;

        gridLayoutManager = new GridLayoutManager(context, 2);
        // 1 is the vertical orientation constant.
        gridLayoutManager.setOrientation(1);
        gridLayoutManager.setSpanSizeLookup(new GridSpanLookup(this));

        recyclerView.setLayoutManager(gridLayoutManager);

        // An existing adapter is kept and reattached, while the layout manager is rebuilt for each
        // new view.
        if (adapter == null) {
            adapter = new RankingAdapter(context, tabType, this);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(20);

        // A failed first load leaves the list as is and does not restore the position.
        loadWithCallback(this::restoreScrollPosition, () -> doNothing());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delays setup by 500 ms; initAdapter rechecks the context because the fragment may have
        // detached meanwhile.
        AppUtils.createMainHandler().postDelayed(this::initAdapter, 500);
    }

    private void hideHeader() {
        // Both buttons stop taking clicks as the fade-out starts, so the hidden bar can't be
        // tapped.
        headerLayout.animate()
                .withStartAction(this::disableButtons)
                .setDuration(300)
                .alpha(0)
                .start();
    }

    private void disableButtons() {
        sortButton.setClickable(false);
        squeezeButton.setClickable(false);
    }

    private void disableSortButton() {
        sortButton.setClickable(false);
    }

    private void enableSortButton() {
        sortButton.setClickable(true);
    }

    private void showHeader() {
        // Both buttons take clicks again as the fade-in starts.
        headerLayout.animate()
                .withStartAction(this::enableButtons)
                .setDuration(300)
                .alpha(1)
                .start();
    }

    private void enableButtons() {
        sortButton.setClickable(true);
        squeezeButton.setClickable(true);
    }

    /**
     * Null condition or sort become defaults, so the arguments always carry both objects.
     */
    public static CoordinateListFragment newInstance(CoordinateTopHeaderTabLayout.Tab tabType, SearchCondition param, SortOrder sort) {
        if (param == null) {
            param = new SearchCondition();
        }

        if (sort == null) {
            sort = new SortOrder();
        }

        CoordinateListFragment fragment = new CoordinateListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tabType", tabType);
        bundle.putSerializable("param", param);
        bundle.putSerializable("sort", sort);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the title from the tab header plus a brand part. Several brands give a fixed label,
     * and one brand with a non-empty value gives that value, e.g. header H and brand B give "H:B".
     * The title then goes to openUrl and a content-view event is tracked.
     */
    private void updateTitle() {
        String brand = null;
        String header = null;
        if (coordinateParam != null) {
            List<CategoryCatalog.MapEntry> brands = coordinateParam.getBrands();
            if (brands != null && !brands.isEmpty()) {
                if (brands.size() > 1) {
                    brand = "お気に入りブランド";
                } else {
                    CategoryCatalog.MapEntry b = brands.get(0);
                    if (b == null || b.value == null || b.value.isEmpty()) {
                        brand = null;
                    } else {
                        brand = b.value;
                    }
                }
            }
        }

        switch (tabType) {
            case STAFF_LIST -> {
                header = "スタッフリスト";
            }
            case STAFF_RANKING -> {
                header = "スタッフランキング";
            }
            case COORDINATE -> {
                header = "コーディネートリスト";
            }
        }

        String title = header;
        if (header != null && brand != null) {
            title = String.format(Locale.US, "%s:%s", header, brand);
        }

        openUrl(title);
        // Double-brace initialization creates an anonymous HashMap subclass holding one entry.
        trackEvent("af_content_view", new HashMap<String, Object>() {{
            put("af_content_type", "coordinate_list");
        }});
    }

    /**
     * Coordinate and staff cells take one of the two spans, so two share a row; every other view
     * type spans the full width. Before an adapter exists each position takes one span.
     */
    static class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
        final CoordinateListFragment fragment;

        GridSpanLookup(CoordinateListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getSpanSize(int position) {
            if (fragment.adapter == null) return 1;

            int type = fragment.adapter.getItemViewType(position);
            ListItem.ViewType viewType = ListItem.ViewType.fromCode(type);
            switch (viewType) {
                case COORDINATE_LIST_ITEM_CELL:
                case STAFF_LIST_ITEM_CELL:
                    return 1;

                default:
                    return 2;
            }
        }
    }
}
