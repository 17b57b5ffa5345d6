/*
 * Shows the given image URLs in a four-column grid and opens a full-screen viewer at the tapped
 * position. The view is built in onCreateView, but the RecyclerView is configured half a second
 * after resume, guarded by needsLayout, and restored to the scroll position saved in the previous
 * onPause. A scroll listener added after the first layout hides the bottom bar when the user
 * scrolls down and shows it again on scrolling up or reaching the end, with headerVisible
 * mirroring the bar state.
 */
package app.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.image.ImageGridAdapter;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class ImageGridFragment extends ProductWishlistBase implements ImageGridAdapter.OnItemClickListener {
    private ImageGridAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Mirrors the last value sent to setBottomBarVisible, so each change is sent only once.
     */
    private boolean headerVisible = true;
    private List imageUrls;
    private List modelHeightAndSizes;
    /**
     * Set for each new view and cleared once setupRecyclerView has configured it.
     */
    private boolean needsLayout;
    /**
     * Saved in onPause and applied by setupRecyclerView to restore the scroll position.
     */
    private int savedPosition = 0;
    private int savedScrollOffset = 0;
    private RecyclerView recyclerView;
    private TabIndicator tabIndicator;

    /**
     * Both lists are copied into the arguments as string lists, so every element must be a String.
     */
    public static ImageGridFragment newInstance(List urls, List modelHeightAndSizes) {
        ImageGridFragment fragment = new ImageGridFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrls", new ArrayList<>(urls));
        args.putStringArrayList("modelHeightAndSizes", new ArrayList<>(modelHeightAndSizes));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ImageLayout getPageType() {
        return ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.imageUrls = bundle.getStringArrayList("imageUrls");
            this.modelHeightAndSizes = bundle.getStringArrayList("modelHeightAndSizes");
        }
        this.listener.setPageTitle(getPageType(), "画像一覧");
        this.tabIndicator = (TabIndicator) findActivityView(ResourceIds.tabIndicator);
        this.tabIndicator.setVisibility(View.VISIBLE);
        View fragmentView = inflater.inflate(LayoutRes.fragmentImageGrid, container, false);
        this.recyclerView = fragmentView.findViewById(ResourceIds.imageGridRecyclerView);
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself keeps the scroll listener from being added again on later
                // layouts. It also means the header height is read only after the tab indicator
                // has been measured.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private int accumulatedDy = 0;
                    private final int headerHeight = tabIndicator.getHeight();

                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dyRaw) {
                        // Negated so that a positive value means the user is scrolling back toward
                        // the top.
                        int dy = -dyRaw;
                        int childCount = view.getChildCount();
                        int itemCount = gridLayoutManager.getItemCount();
                        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                        // A change of scroll direction restarts the accumulated distance.
                        if (accumulatedDy > 0 && dy < 0 || accumulatedDy < 0 && dy > 0) {
                            accumulatedDy = 0;
                        }
                        accumulatedDy += dy;
                        if (accumulatedDy == 0) {
                            return;
                        }
                        // The threshold is an eighth of the tab indicator height: with a 160 px
                        // indicator, 21 px of upward travel shows the bar and 21 px downward hides
                        // it.
                        int height = headerHeight / 8;
                        int diff = accumulatedDy;
                        if (diff > height) {
                            if (!headerVisible) {
                                listener.setBottomBarVisible(true);
                                headerVisible = true;
                            }
                            accumulatedDy = 0;
                        } else if (diff < -height) {
                            if (headerVisible) {
                                listener.setBottomBarVisible(false);
                                headerVisible = false;
                            }
                            accumulatedDy = 0;
                        }
                        // At the end of the list the bar is always shown.
                        if (itemCount - childCount == firstVisiblePosition) {
                            // With 40 items, 12 attached children and position 28 first visible,
                            // 40 - 12 equals 28, so this branch runs.
                            if (!headerVisible) {
                                listener.setBottomBarVisible(true);
                                headerVisible = true;
                            }
                            accumulatedDy = 0;
                        }
                    }
                });
            }
        });
        this.needsLayout = true;
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The half-second delay runs setup after the view is attached. Each resume posts again,
        // but needsLayout lets setup run only once per view.
        AppUtils.createMainHandler().postDelayed(new Runnable() {
            public void run() {
                setupRecyclerView();
            }
        }, 500L);
    }

    private void setupRecyclerView() {
        if (this.needsLayout) {
            Context context = getContext();
            // Without a context, needsLayout stays true, so the next resume tries again.
            if (context != null) {
                this.needsLayout = false;
                this.gridLayoutManager = new GridLayoutManager(context, 4);
                this.gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                this.recyclerView.setLayoutManager(this.gridLayoutManager);
                // The adapter survives view recreation and is reused for the new RecyclerView.
                if (this.adapter == null) {
                    this.adapter = new ImageGridAdapter(context, this.imageUrls, this);
                }
                this.recyclerView.setAdapter(this.adapter);
                this.recyclerView.setItemViewCacheSize(20);
                this.gridLayoutManager.scrollToPositionWithOffset(this.savedPosition, this.savedScrollOffset);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        View view = this.tabIndicator;
        if (view != null) {
            view.clearAnimation();
            // A bar hidden by scrolling is shown again, so it matches the flag.
            if (!this.headerVisible) {
                this.listener.setBottomBarVisible(true);
            }
            this.headerVisible = true;
        }
        LinearLayoutManager linearLayoutManager = this.gridLayoutManager;
        if (linearLayoutManager != null) {
            // The offset is the first child's top minus the top padding: a child at -45 px with 0
            // padding restores with offset -45, keeping a partly scrolled row in place.
            this.savedPosition = linearLayoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = this.gridLayoutManager.getChildAt(0);
            this.savedScrollOffset = firstVisibleView != null ? (firstVisibleView.getTop() - this.gridLayoutManager.getPaddingTop()) : 0;
        }
    }

    @Override
    public void onItemClick(final Integer position) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            // Copies of both lists go to the viewer along with the tapped position.
            activity.openFullScreenImages(new ArrayList<>(this.imageUrls), new ArrayList<>(this.modelHeightAndSizes), position);
        }
    }
}
