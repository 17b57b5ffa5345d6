/*
 * Shows one staff member's detail page as a two-column grid, filled page by page by a
 * StaffCellAdapter for the staff id passed in the arguments. onCreateView reads the id, inflates
 * the layout and sets pendingLoad. After the first layout it attaches a scroll listener that asks
 * for more pages near the end and shows or hides the bottom bar by scroll direction. onResume
 * posts setupList 500 ms later, which builds the layout manager and adapter and then restores the
 * scroll position saved in onPause. Cell events come back through the CellListener methods and are
 * sent on to the main activity, tracking or the recommend API.
 */
package app.staff;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.RecommendApi;
import app.common.AppUtils;
import app.config.R;
import app.fragment2.BaseFragment;
import app.fragment2.ProductWishlistBase;
import app.snap.Member;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.TabIndicator;

import java.util.HashMap;
import java.util.Locale;

public class StaffDetailFragment extends ProductWishlistBase implements StaffCellAdapter.CellListener {
    /**
     * Found on the activity in onCreateView; its measured height sets the scroll distance that
     * toggles the bottom bar.
     */
    private TabIndicator tabIndicator;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private StaffCellAdapter adapter;

    private String staffId;
    /**
     * Set in onCreateView and cleared by setupList, so the list is built once per created view
     * however often onResume runs.
     */
    private boolean pendingLoad;
    /**
     * Mirrors what the fragment last told the listener about the bottom bar, so each show or hide
     * call is sent only on a change.
     */
    private boolean tabVisible = true;

    /**
     * Written in onPause and read by restoreScrollPosition; the offset is the top child's top
     * minus the padding, so restoring puts the same item at the same pixel.
     */
    private int savedFirstPosition = 0;
    private int savedOffset = 0;

    /**
     * Used by StaffSpanSizeLookup; returns null until setupList has created the adapter.
     */
    static StaffCellAdapter getAdapter(StaffDetailFragment fragment) {
        return fragment.adapter;
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    // Remembers the scroll position so it can be restored once the list is set up again.
    @Override
    public void onPause() {
        super.onPause();
        // Stops any indicator animation and leaves the bottom bar shown while this page is paused.
        if (tabIndicator != null) {
            tabIndicator.clearAnimation();
            if (!tabVisible) {
                listener.setBottomBarVisible(true);
            }
            tabVisible = true;
        }
        // layoutManager is null until setupList has run, so in that case there is no position to
        // save.
        if (layoutManager == null) return;
        savedFirstPosition = layoutManager.findFirstVisibleItemPosition();
        View topChild = layoutManager.getChildAt(0);
        savedOffset = topChild != null ? topChild.getTop() - layoutManager.getPaddingTop() : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delay runs setupList on the main thread; the pendingLoad guard makes repeated
        // resumes do nothing after the first successful run.
        AppUtils.createMainHandler().postDelayed(this::setupList, 500);
    }

    private void setupList() {
        if (!pendingLoad) return;
        Context context = this.getContext();
        // Returning before pendingLoad is cleared lets a later resume try again once the fragment
        // has a context.
        if (context == null) return;
        pendingLoad = false;

        layoutManager = new GridLayoutManager(context, 2);
        // 1 is RecyclerView's vertical orientation; the lookup gives full rows to every cell but
        // coordinate items.
        layoutManager.setOrientation(1);
        layoutManager.setSpanSizeLookup(new StaffSpanSizeLookup(this));
        recyclerView.setLayoutManager(layoutManager);

        // An adapter that already exists is reused when the view is recreated, instead of building
        // a new one.
        if (adapter == null) {
            adapter = new StaffCellAdapter(context, staffId, this);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(20);

        // The result is ignored; once the first page is in, the saved position is applied, which
        // is the top for the initial 0 and 0.
        adapter.loadFirstPage(result -> restoreScrollPosition(result));
    }

    private void restoreScrollPosition(Boolean result) {
        layoutManager.scrollToPositionWithOffset(savedFirstPosition, savedOffset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            staffId = arguments.getString("staffId");
        }
        // Null picks the default label until the staff data arrives and onStaffViewed sets the
        // full title.
        setTitle(null);

        tabIndicator = (TabIndicator) findActivityView(R.id.tab_indicator);
        tabIndicator.setVisibility(View.VISIBLE);

        View view = inflater.inflate(R.layout.fragment_staff_detail, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Waiting for the first layout means the indicator has been measured when threshold is
        // read; the listener removes itself so this runs once per view.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private final int threshold = tabIndicator.getHeight();

                    // scrollOffset sums movement in one direction for the bar logic; loading
                    // blocks overlapping page requests.
                    private int scrollOffset = 0;
                    private boolean loading = false;

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int visibleCount = recyclerView.getChildCount();
                        int totalItems = layoutManager.getItemCount();
                        int firstVisible = layoutManager.findFirstVisibleItemPosition();
                        maybeLoadMore(firstVisible, visibleCount, totalItems, dy);
                        // dy is negated, so scrolling back toward the top adds up positive and
                        // scrolling onward adds up negative.
                        accumulate(firstVisible, visibleCount, totalItems, -dy);
                    }

                    private void maybeLoadMore(int firstVisible, int visibleCount, int totalItems, int dy) {
                        // More is requested only while scrolling onward, with no request running,
                        // pages left and the last item on screen. Example: 20 items, first visible
                        // 16, 4 children gives 16 + 4 = 20, so a load starts.
                        if (dy <= 0) return;
                        if (loading) return;
                        if (adapter.isLastPage()) return;
                        if (totalItems == 0) return;
                        if (totalItems != firstVisible + visibleCount) return;
                        if (isSpinnerShowing()) return;
                        loading = true;
                        showSpinner();
                        // onMoreLoaded ignores the result, clearing the flag and the spinner
                        // either way so a failed page can be tried again.
                        adapter.loadNextPage(this::onMoreLoaded);
                    }

                    private void onMoreLoaded(Boolean result) {
                        loading = false;
                        hideSpinner();
                    }

                    // Shows or hides the bottom bar once the scroll passes an eighth of the tab height.
                    private void accumulate(int firstVisible, int visibleCount, int totalItems, int dy) {
                        // A change of direction drops the running total, so only steady movement
                        // one way counts.
                        if ((scrollOffset > 0 && dy < 0) || (scrollOffset < 0 && dy > 0)) {
                            scrollOffset = 0;
                        }
                        scrollOffset += dy;
                        if (scrollOffset == 0) return;

                        // Example: a 96 px indicator gives 96 / 8 = 12; a total of +13 shows the
                        // bar and -13 hides it. A zero height makes any nonzero scroll cross.
                        if (scrollOffset > threshold / 8) {
                            if (!tabVisible) {
                                listener.setBottomBarVisible(true);
                                tabVisible = true;
                            }
                            scrollOffset = 0;
                        } else if (scrollOffset < -threshold / 8) {
                            if (tabVisible) {
                                listener.setBottomBarVisible(false);
                                tabVisible = false;
                            }
                            scrollOffset = 0;
                        }

                        // At the end of the list the bar is forced visible whatever the direction.
                        if (totalItems - visibleCount == firstVisible) {
                            if (!tabVisible) {
                                listener.setBottomBarVisible(true);
                                tabVisible = true;
                            }
                            scrollOffset = 0;
                        }
                    }
                });
            }
        });
        // Marks the new view as needing setupList to attach a layout manager and adapter.
        pendingLoad = true;
        return view;
    }

    private void setTitle(String staffName) {
        String title = (staffName == null || staffName.isEmpty()) ? "スタッフ詳細" : staffName;
        listener.setPageTitle(getPageType(), title);
    }

    @Override
    public void onLinkClicked(String url) {
        openUrlInBrowser(url);
    }

    @Override
    public void onFavToggled(String userId, Boolean isFav, CheckableImageView view) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        if (isFav) {
            activity.startFavAnimation(view);
        } else {
            activity.cancelFavAnimation();
        }
    }

    @Override
    public void onStaffViewed(Member staff) {
        // The same "nickname | label | brand" string is used as the page title, passed to openUrl
        // and used as the event label.
        String title = String.format(Locale.US, "%s | スタッフ詳細 | %s", staff.getNickName(), staff.getBrandName());
        setTitle(title);
        openUrl(title);
        // The event name joins business code and nickname; the path carries the staff id from the
        // arguments.
        sendCustomEvent(String.format(Locale.US, "staff_coordinate_%s_%s", staff.getBusinessCode(), staff.getNickName()), title, String.format(Locale.US, "/staff/i?uid=%s", staffId));
        trackEvent("af_content_view", new HashMap() {
            {
                put("af_content_type", "staff");
                put("af_content_id", staffId);
            }
        });
        // Sends a recommend request for topic "staff_<id>" on page 0 with null as the last
        // argument.
        logPageView();
    }

    @Override
    public void openTarget(String url) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showCoordinateDetail(url, true);
    }

    private void logPageView() {
        String topicId = String.format(Locale.US, "staff_%s", staffId);
        RecommendApi.fetchStaffRecommend(topicId, 0, RecommendApi.PageSpec.STAFF_DETAIL, null);
    }

    /**
     * Stores the id under "staffId", the key onCreateView reads back.
     */
    public static StaffDetailFragment newInstance(String staffId) {
        StaffDetailFragment fragment = new StaffDetailFragment();
        Bundle args = new Bundle();
        args.putString("staffId", staffId);
        fragment.setArguments(args);
        return fragment;
    }
}
