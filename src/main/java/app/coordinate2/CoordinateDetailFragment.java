/*
 * Shows one coordinate's detail list, reading its id from the arguments stored by newInstance and
 * handling the callbacks of the list adapter, the item-list popup and the product dialog.
 * onCreateView inflates the views and sets needsInit, and each onResume then posts initAdapter
 * after 500 ms; the guard means the layout manager and adapter are attached once per created view.
 * headerVisible mirrors the bottom bar's visibility and is shared by the scroll listener,
 * showItemList and onPause, so each of them flips the bar only when the flag disagrees. onPause
 * saves the scroll position, and onChannelResult restores it once the adapter's staff cell has
 * loaded.
 */
package app.coordinate2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup.CoordinateDetailItemListPopupLayout;
import com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup.ItemListAdapter;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

import app.snap.Member;
import app.snap.Snap;

import app.fragment2.BaseFragment;
import app.fragment2.ProductWishlistBase;

import app.cart.dialog.ProductDialog;

import app.config.ResourceIds;
import app.config.LayoutRes;
import app.config.StringRes;
import app.search.SearchCondition;
import app.common.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CoordinateDetailFragment extends ProductWishlistBase implements ListAdapter.ListCallbacks, ItemListAdapter.ActionListener, ProductDialog.FavoriteListener {
    private ListAdapter adapter;
    private String coordinateId;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CoordinateDetailItemListPopupLayout itemListPopup;
    /**
     * needsInit is true only between onCreateView and the first initAdapter that finds a context.
     * headerVisible starts true because the bar is assumed shown when the screen opens.
     */
    private boolean needsInit, headerVisible = true;
    /**
     * Stays null until onStaffSelected runs, and showItemList does nothing while it is null.
     */
    private Snap coordinate = null;
    private Member coordinateDetail = null;
    private TabIndicator tabIndicator;
    /**
     * Written by onPause and read by onChannelResult; both are 0 until a pause happens after the
     * layout manager exists.
     */
    private int scrollPosition = 0, scrollOffset = 0;

    /**
     * Positive button of the login dialog built in onLoginRequired.
     */
    private void onLoginConfirm(DialogInterface dialogInterface, int position) {
        MainActivity activity = getMainActivity();
        if (activity != null) activity.openLogin(true);
    }

    private static void onLoginCancel(DialogInterface dialogInterface, int position) {
    }

    /**
     * The "coordinateId" key must match the one onCreateView reads, or the id stays null.
     */
    public static CoordinateDetailFragment newInstance(String coordinateId) {
        CoordinateDetailFragment instance = new CoordinateDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("coordinateId", coordinateId);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Hides the bottom bar before opening the popup and records that in headerVisible, so the
     * scroll listener or onPause can show the bar again later.
     */
    private void showItemList() {
        if (this.coordinate == null) return;
        if (this.headerVisible) {
            listener.setBottomBarVisible(false);
            this.headerVisible = false;
        }
        itemListPopup.show(coordinate, this, null);
    }

    /**
     * Callback of loadStaffCell: a false status with a message shows an alert, and in every case
     * the saved scroll is reapplied, e.g. a first load with position 0 and offset 0 lands at the
     * top.
     */
    private void onChannelResult(Boolean status, String value) {
        if (!status && value != null) createAlertDialog("StyleStage", value);
        this.layoutManager.scrollToPositionWithOffset(this.scrollPosition, this.scrollOffset);
    }

    /**
     * If the context is null it returns without clearing needsInit, so a later onResume retries.
     * An existing adapter is reused, so a recreated view gets the same adapter back.
     */
    private void initAdapter() {
        if (!this.needsInit) return;
        Context context = getContext();
        if (context == null) return;
        this.needsInit = false;
        //layout
        this.layoutManager = new GridLayoutManager(context, 1);
        // 1 is RecyclerView's vertical orientation constant; with span count 1 this is a single
        // vertical column.
        this.layoutManager.setOrientation(1);
        this.recyclerView.setLayoutManager(this.layoutManager);
        //adapter
        if (this.adapter == null) this.adapter = new ListAdapter(context, this.coordinateId, this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setItemViewCacheSize(20);
        this.adapter.loadStaffCell((aBoolean, s) -> onChannelResult(aBoolean, s));
    }

    //**********************************************
    //BaseFragment Implementation
    //**********************************************
    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //引数
        Bundle bundle = getArguments();
        // The id must be set before trackView, which puts it in the page url and the event.
        if (bundle != null) this.coordinateId = bundle.getString("coordinateId");
        //Tracker
        trackView();
        //TabIndicator
        this.tabIndicator = (TabIndicator) findActivityView(ResourceIds.tab_indicator);
        // The tab indicator belongs to the activity; its height later sets the scroll threshold.
        this.tabIndicator.setVisibility(View.VISIBLE);
        //LayoutInflater
        View root = inflater.inflate(LayoutRes.fragment_coordinate_detail2, container, false);
        //RecyclerView
        this.recyclerView = root.findViewById(ResourceIds.coordinate_detail_recycler_view);
        // Waits for the first layout so the tab indicator is measured when tabHeight is read, then
        // removes itself so only one scroll listener is ever added.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CoordinateDetailFragment.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //onScroll
                CoordinateDetailFragment.this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private int scrolled = 0;
                    private int tabHeight = CoordinateDetailFragment.this.tabIndicator.getHeight();

                    // Sums dy and resets the sum when the direction flips. Positive sums show the
                    // bar and negative ones hide it once past tabHeight / 8. Example: with
                    // tabHeight 160 the threshold is 20, so three steps of -8 give -8, -16, -24
                    // and the bar is hidden at -24, then the sum resets.
                    private void checkScrollHeader(int lastPosition, int childCount, int itemCount, int dy) {
                        if ((this.scrolled > 0 && dy < 0) || (this.scrolled < 0 && dy > 0)) {
                            this.scrolled = 0;
                        }
                        this.scrolled += dy;
                        // Only reached with a zero sum when dy itself was 0.
                        if (this.scrolled == 0) {
                            return;
                        }
                        if (this.scrolled > this.tabHeight / 8) {
                            if (!CoordinateDetailFragment.this.headerVisible) {
                                CoordinateDetailFragment.this.listener.setBottomBarVisible(true);
                                CoordinateDetailFragment.this.headerVisible = true;
                            }
                            this.scrolled = 0;
                        }
                        else if (this.scrolled < -this.tabHeight / 8) {
                            if (CoordinateDetailFragment.this.headerVisible) {
                                CoordinateDetailFragment.this.listener.setBottomBarVisible(false);
                                CoordinateDetailFragment.this.headerVisible = false;
                            }
                            this.scrolled = 0;
                        }
                        // Shows the bar when the first visible index equals itemCount minus the
                        // attached child count, e.g. 10 items with 3 children and first index 7.
                        if (itemCount - childCount == lastPosition) {
                            if (!CoordinateDetailFragment.this.headerVisible) {
                                CoordinateDetailFragment.this.listener.setBottomBarVisible(true);
                                CoordinateDetailFragment.this.headerVisible = true;
                            }
                            this.scrolled = 0;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int childCount = recyclerView.getChildCount();
                        int itemCount = CoordinateDetailFragment.this.layoutManager.getItemCount();
                        // Holds the first visible index, which checkScrollHeader compares as
                        // lastPosition.
                        int lastPosition = CoordinateDetailFragment.this.layoutManager.findFirstVisibleItemPosition();
                        // dy is negated, so scrolling toward the end of the list gives a negative
                        // sum and hides the bar.
                        checkScrollHeader(lastPosition, childCount, itemCount, -dy);
                    }
                });
            }
        });
        //Item List
        TextView itemListButton = root.findViewById(ResourceIds.coordinate_detail_item_list_button);
        itemListButton.setOnClickListener(this::onItemListClick);
        this.itemListPopup = root.findViewById(ResourceIds.coordinate_detail_item_list_popup);
        // Set here so the next onResume attaches the layout manager and adapter to this newly
        // inflated RecyclerView.
        this.needsInit = true;
        return root;
    }

    private void onItemListClick(View view) {
        showItemList();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.tabIndicator != null) {
            this.tabIndicator.clearAnimation();
            // The bar is shown again while the screen is paused, so it matches the flag.
            if (!this.headerVisible) {
                this.listener.setBottomBarVisible(true);
            }
            this.headerVisible = true;
        }
        // Before initAdapter has run there is no layout manager, so the previous scroll values are
        // kept.
        if (this.layoutManager == null) return;
        this.scrollPosition = this.layoutManager.findFirstVisibleItemPosition();
        // The offset is the top of the view returned by getChildAt(0) minus top padding, or 0 when
        // there is none.
        View firstItem = this.layoutManager.getChildAt(0);
        this.scrollOffset = (firstItem != null) ? firstItem.getTop() - this.layoutManager.getPaddingTop() : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume; once needsInit is false the later calls return at once.
        AppUtils.createMainHandler().postDelayed(this::initAdapter, 500);
    }

    /**
     * Logs the page with the coordinate id, sends a content-view event with the same id and sets
     * the page title.
     */
    private void trackView() {
        openUrl("コーディネート:" + this.coordinateId);
        trackEvent("af_content_view", new HashMap<String, String>() {{
            put("af_content_type", "coordinate");
            put("af_content_id", CoordinateDetailFragment.this.coordinateId);
        }});
        //Title
        listener.setPageTitle(getPageType(), getString(StringRes.coordinate_list_title));
    }

    /**
     * Favorite changes from the product dialog go to the wishlist methods of the base class, along
     * with their success and failure callbacks.
     */
    @Override
    public void addFavorite(String productId, String variationId, Runnable onSuccess, Runnable onFailure) {
        addToWishlist(productId, variationId, onSuccess, onFailure);
    }

    @Override
    public void removeFavorite(String productId, String variationId, Runnable onSuccess, Runnable onFailure) {
        removeFromWishlist(productId, variationId, onSuccess, onFailure);
    }

    /**
     * Stores the selection that showItemList passes to the popup; coordinateDetail is only stored
     * here.
     */
    @Override
    public void onStaffSelected(Snap selection, Member detail) {
        this.coordinate = selection;
        this.coordinateDetail = detail;
    }

    @Override
    public void onStaffTapped(String staffId) {
        // A staff tap takes the same path as a share and opens the staff detail for that id.
        this.onShare(staffId);
    }

    /**
     * Opens another coordinate detail for the given id.
     */
    @Override
    public void onThumbTapped(String staffId) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showCoordinateDetail(staffId, true);
    }

    @Override
    public void onBrandClick(@NonNull String text) {
        openUrlInBrowser(text);
    }

    /**
     * Opens the coordinate list filtered to a one-element brand list holding just this brand.
     */
    @Override
    public void onBrandTapped(@NonNull String brand) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showCoordinateList(CoordinateTopHeaderTabLayout.Tab.COORDINATE, SearchCondition.ofBrands(new ArrayList<String>() {{
            add(brand);
        }}), null, true);
    }

    @Override
    public void onLikeChanged(String staffId, Boolean isFavorite, CheckableImageView likeButton) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        // Uses the same handling as onLikeSettled: animate on add, otherwise cancel the animation.
        if (isFavorite) activity.startFavAnimation(likeButton);
        else activity.cancelFavAnimation();
    }

    @Override
    public void onItemRemoved(String snapId) {
        reloadWishlistProduct(snapId);
    }

    @Override
    public void onLikeSettled(String itemMemberId, Boolean isFavorite, CheckableImageView favoriteButton) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        if (isFavorite) activity.startFavAnimation(favoriteButton);
        else activity.cancelFavAnimation();
    }

    @Override
    public void onItemAdded(String saleItemId) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showProductDetailById(saleItemId);
    }

    @Override
    public void onCartUpdated() {
        // Opens the cart when the cart reports an update.
        this.listener.openCart(true);
    }

    @Override
    public void onShare(String code) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showStaffDetail(code);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Refreshes the item-list popup after a dialog closes.
        this.itemListPopup.refresh();
    }

    @Override
    public void onLoginRequired() {
        // Confirming opens the login screen, and cancelling does nothing.
        createChoiceDialog("ログインしてください", "お買い物を続けるにはログインが必要です。ログイン画面へ遷移しますか？", this::onLoginConfirm, CoordinateDetailFragment::onLoginCancel);
    }
}
