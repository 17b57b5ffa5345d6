/*
 * Shows a product hold screen as a one-column vertical list of product, stock and optional
 * hold-request data. newInstance packs these three objects into the arguments, and onCreateView
 * reads them back, inflates the list and, after the first layout, attaches a scroll listener that
 * shows or hides the activity's bottom bar. Each onResume schedules setupRecycler, which attaches
 * a layout manager and the shared adapter and restores the scroll position that onDestroyView
 * saved. Adapter callbacks are forwarded to MainActivity to open another hold screen, go to my
 * page, or show an alert.
 */
package app.product2;

import app.list.cells.ProductAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.TabIndicator;

import app.product.InfoCard;
import app.product.ShopStock;
import app.product.Product2;

import app.fragment2.BaseApiFragment;
import app.fragment2.BaseFragment;

import app.mypage.PointTabHolder;

import app.config.ResourceIds;
import app.config.LayoutRes;

import app.common.AppUtils;

public class ProductHoldFragment extends BaseApiFragment implements ProductAdapter.ProductListener, ProductAdapter.StockListener {
    private Product2 product;
    private ShopStock shopStock;
    private InfoCard holdRequest;

    private TabIndicator tabIndicator;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ProductAdapter adapter;

    /**
     * Mirrors whether the bottom bar is shown, so the scroll listener calls setBottomBarVisible
     * only when the state actually changes.
     */
    private Boolean toolbarVisible = true;
    /**
     * Saved in onDestroyView and applied in setupRecycler, so a recreated view reopens at the same
     * item and pixel offset; both start at the top.
     */
    private Integer scrollPosition = 0;
    private Integer scrollOffset = 0;


    public ProductHoldFragment() {
    }

    private void setupRecycler() {
        if (recyclerView == null) {
            return;
        } else {
            final Context context = getContext();
            if (context == null) {
                return;
            }
            // A view that still holds its layout manager keeps its current scroll position.
            if (layoutManager != null && recyclerView.getLayoutManager() == layoutManager) {
                return;
            }
            // A new view has no layout manager yet, so one is built here; the old one is dropped
            // together with the old view.
            layoutManager = new GridLayoutManager(context, 1);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter is kept across view recreation and resumes. Only the layout manager is
            // rebuilt for each new view.
            if (adapter == null) {
                // With no hold request, the adapter is built with the constructor that takes no
                // request.
                adapter = (holdRequest == null) ? new ProductAdapter(context, product, shopStock, this) : new ProductAdapter(context, product, shopStock, holdRequest, this);
            }
            recyclerView.setAdapter(adapter);

            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }


    public static ProductHoldFragment newInstance(Product2 product, ShopStock shopStock, InfoCard holdRequest) {
        final ProductHoldFragment fragment = new ProductHoldFragment();

        final Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putSerializable("shopStock", shopStock);
        // holdRequest may be null; onCreateView reads all three values back under these same keys.
        args.putSerializable("holdRequest", holdRequest);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onHoldConfirmed(InfoCard holdRequest) {
        final MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        } else {
            // Opens another hold screen for the same product and stock, carrying the request
            // confirmed in the adapter.
            activity.showProductHold(product, shopStock, holdRequest);
        }
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public void onCheckoutRequested() {
        final MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        } else {
            // Hold screens are popped first, so my page opens on a stack without them.
            activity.popProductHolds();

            final PointTabHolder holder = new PointTabHolder();
            activity.showMyPage(holder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            product = (Product2) bundle.getSerializable("product");
            shopStock = (ShopStock) bundle.getSerializable("shopStock");
            holdRequest = (InfoCard) bundle.getSerializable("holdRequest");
        }

        // Relies on listener being set by the base class before the view is created.
        listener.setPageTitle(getPageType(), null);

        tabIndicator = (TabIndicator) findActivityView(ResourceIds.tab_indicator);
        // The indicator belongs to the activity, not this layout, so it is looked up there and
        // made visible.
        tabIndicator.setVisibility(View.VISIBLE);
        final View view = inflater.inflate(LayoutRes.fragment_favorite, container, false);
        recyclerView = view.findViewById(ResourceIds.list);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the scroll listener below is added only once per
                // view, after the indicator has been measured.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Read once when the listener is created, so later size changes of the
                    // indicator do not change the threshold.
                    private final int tabIndicatorHeight = tabIndicator.getHeight();

                    private int accumulatedDy = 0;

                    // Toggles the bottom bar once the scroll in one direction exceeds an eighth of the tab indicator's height.
                    private void updateScroll(int firstVisibleItemPosition, int visibleItemCount,
                                              int totalItemCount, int dy) {
                        // A change of direction discards distance built up the other way, so only
                        // continuous movement counts toward the threshold.
                        if (accumulatedDy > 0 && dy < 0 ||
                                accumulatedDy < 0 && dy > 0) {
                            accumulatedDy = 0;
                        }

                        accumulatedDy += dy;
                        if (accumulatedDy == 0) {
                            return;
                        } else if (accumulatedDy > tabIndicatorHeight / 8) {
                            if (!toolbarVisible) {
                                listener.setBottomBarVisible(true);
                                toolbarVisible = true;
                            }

                            accumulatedDy = 0;
                        } else if (accumulatedDy < -tabIndicatorHeight / 8) {
                            if (toolbarVisible) {
                                listener.setBottomBarVisible(false);
                                toolbarVisible = false;
                            }

                            accumulatedDy = 0;
                        }

                        // True when the last items are on screen: with 20 items, 5 laid-out
                        // children and the first visible at 15, 20 - 5 == 15, so the bar is shown
                        // again at the end of the list.
                        if (totalItemCount - visibleItemCount == firstVisibleItemPosition) {
                            if (!toolbarVisible) {
                                listener.setBottomBarVisible(true);
                                toolbarVisible = true;
                            }

                            accumulatedDy = 0;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // setupRecycler builds the layout manager, so scroll events that arrive
                        // before it exists are ignored.
                        if (layoutManager == null) {
                            return;
                        }
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // dy is negated, so scrolling down the list gives a negative value and
                        // hides the bar, while scrolling up shows it.
                        updateScroll(firstVisibleItemPosition, visibleItemCount, totalItemCount, -dy);
                    }
                });
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (tabIndicator != null) {
            tabIndicator.clearAnimation();
            // Resets only the flag and does not call setBottomBarVisible; this happens only when
            // the indicator was found.
            toolbarVisible = true;
        }

        if (layoutManager == null) {
            return;
        } else {
            // Position and offset are read here, while the outgoing view is still attached to the
            // layout manager.
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(scrollPosition);
            // The offset is measured from the first visible item, so it is 0 when none is laid out.
            scrollOffset = (view == null) ? 0 : (view.getTop() - layoutManager.getPaddingTop());
        }
    }


    @Override
    public void onMessage(String title) {
        // Every adapter message appears in an alert under the fixed title "Sample Shop".
        createAlertDialog("Sample Shop", title);
    }


    @Override
    public void onResume() {
        super.onResume();

        final Handler handler = AppUtils.createMainHandler();
        // The recycler is set up 500 ms after a resume when its view is new, not in onCreateView.
        handler.postDelayed(() -> setupRecycler(), 500L);
    }
}
