/*
 * Shows the favorites screen, a header tab strip over a paged list. The fragment relays tab
 * changes both ways: a tapped tab moves the pager, and a pager change marks the tab as selected.
 * Wishlist add and remove calls are handed to the base class, and item callbacks open detail, cart
 * or login screens through MainActivity when one is attached. Each view creation flags a reload,
 * which a delayed task runs after resume. A title change fetches coordinate detail, and the result
 * opens a popup whose callback reloads the adapter.
 */
package app.favorite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup.CoordinateDetailItemListPopupLayout;
import com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup.ItemListAdapter;
import com.dranolix.app.msrc.widget.favorite.FavoriteHeaderPagerAdapter;
import com.dranolix.app.msrc.widget.favorite.FavoriteHeaderTabLayout;
import com.dranolix.app.msrc.widget.favorite.FavoriteViewPager;

import app.common.AppUtils;
import app.cart.dialog.ProductDialog;
import app.fragment2.BaseFragment;
import app.fragment2.ProductWishlistBase;
import app.api.CoordinateStaffApi;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.snap.Snap;

public class FavoriteFragment extends ProductWishlistBase implements
        FavoriteHeaderTabLayout.OnTabSelectedListener,
        FavoriteViewPager.OnTabChangedListener,
        FavoriteHeaderPagerAdapter.FavoriteHeaderListener,
        ItemListAdapter.ActionListener,
        ProductDialog.FavoriteListener {
    private FavoriteHeaderTabLayout tabLayout;
    private FavoriteViewPager viewPager;
    private FavoriteHeaderPagerAdapter favoriteAdapter;
    private CoordinateDetailItemListPopupLayout itemListPopup;

    /**
     * Set true in each onCreateView and cleared only once refreshIfPending reloads with an
     * activity attached, so each created view gets one reload.
     */
    private boolean pendingRefresh;


    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    private void trackFavoritesScreen() {
        // Runs on every onCreateView, so the screen is reported and titled again each time the
        // view is rebuilt.
        openUrl("お気に入り");
        this.listener.setPageTitle(this.getPageType(), this.getString(StringRes.favoriteTitle));
    }

    @Override
    public void addFavorite(
        String productId,
        String color,
        Runnable onSuccess,
        Runnable onError
    ) {
        this.addToWishlist(productId, color, onSuccess, onError);
    }

    @Override
    public void removeFavorite(
        String productId,
        String color,
        Runnable onSuccess,
        Runnable onError
    ) {
        this.removeFromWishlist(productId, color, onSuccess, onError);
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public void onTabSelected(FavoriteHeaderTabLayout.Tab tab) {
        this.viewPager.selectTab(tab, Boolean.TRUE);
    }

    @Override
    public void removeProduct(
        String productId,
        String color,
        Runnable onSuccess,
        Runnable onError
    ) {
        // Uses the same removeFromWishlist path as removeFavorite, so both removal callbacks
        // behave the same.
        this.removeFromWishlist(productId, color, onSuccess, onError);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        this.trackFavoritesScreen();
        ((TabIndicator) this.findActivityView(ResourceIds.tabIndicator)).setVisibility(View.VISIBLE);
        View rootView = inflater.inflate(LayoutRes.fragmentFavorite, container, false);
        this.tabLayout = (FavoriteHeaderTabLayout) rootView.findViewById(ResourceIds.favoriteHeaderTabLayout);
        this.tabLayout.setListener(this);
        this.viewPager = (FavoriteViewPager) rootView.findViewById(ResourceIds.favoriteViewPager);
        // The adapter field outlives the view, so it is built only on the first view creation,
        // while its listener and pager binding are renewed on every rebuild.
        if (this.favoriteAdapter == null) {
            this.favoriteAdapter = new FavoriteHeaderPagerAdapter(container.getContext());
        }
        this.favoriteAdapter.setListener(this);
        this.viewPager.bindAdapter(this.favoriteAdapter, this);

        this.itemListPopup = (CoordinateDetailItemListPopupLayout) rootView.findViewById(ResourceIds.itemListPopup);
        this.pendingRefresh = true;

        return rootView;
    }

    @Override
    public void onCartUpdated() {
        // Any cart update opens the cart through the page listener.
        this.listener.openCart(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    private void refreshList() {
        this.favoriteAdapter.reload();
    }

    @Override
    public void onItemSelected(String productId) {
        // getMainActivity can return null once the fragment is detached, and the navigation is
        // then dropped without error; the other activity callbacks below follow the same pattern.
        MainActivity activity = this.getMainActivity();
        if (activity == null) {
            return;
        }
        activity.showCoordinateDetail(productId, true);
    }

    @Override
    public void onItemOpened(String itemId) {
        MainActivity activity = this.getMainActivity();
        if (activity == null) {
            return;
        }
        activity.showStaffDetail(itemId);
    }

    @Override
    public void onItemAdded(String itemCode) {
        MainActivity activity = this.getMainActivity();
        if (activity == null) {
            return;
        }
        activity.showProductDetailById(itemCode);
    }

    @Override
    public void onLoginRequired() {
        // The confirm handler opens the login screen through MainActivity, and the cancel handler
        // does nothing, so the dialog simply closes.
        this.createChoiceDialog(
            "ログインしてください",
            "お買い物を続けるにはログインが必要です。ログイン画面へ遷移しますか？",
            this::onLoginConfirm,
            FavoriteFragment::onLoginCancel
        );
    }

    private void onLoginConfirm(DialogInterface dialog, int which) {
        MainActivity activity = this.getMainActivity();
        if (activity == null) {
            return;
        }
        activity.openLogin(true);
    }

    private static void onLoginCancel(DialogInterface dialog, int which) {
    }

    @Override
    public void onTabChanged(FavoriteHeaderTabLayout.Tab currentTab) {
        this.tabLayout.setSelectedTab(currentTab);
    }

    private void onPopupItems(Boolean flag, Snap obj) {
        // The popup opens only when the fetch reports true and returns a Snap; otherwise the
        // result is ignored.
        if (!flag || obj == null) {
            return;
        }
        this.favoriteAdapter.setIndicatorVisible(false);
        // The header indicator is hidden before the popup shows, and refreshList is given to the
        // popup as its callback for reloading the favorites adapter.
        this.itemListPopup.show(obj, this, this::refreshList);
    }

    @Override
    public void onTitleChanged(String title) {
        // An empty title is skipped, so no detail fetch is made for it.
        if (title.isEmpty()) {
            return;
        }

        CoordinateStaffApi.fetchCoordinateDetail(title, this::onPopupItems);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void refreshIfPending() {
        if (!this.pendingRefresh) {
            return;
        }
        // Returning here leaves the flag set, so the reload is retried after a later resume.
        if (this.getActivity() == null) {
            return;
        }

        this.pendingRefresh = false;
        this.favoriteAdapter.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume checks for a pending reload 500 ms later. On first display the flag is true
        // and the list reloads. A later pause and resume with the same view finds the flag cleared
        // and does nothing.
        AppUtils.createMainHandler().postDelayed(this::refreshIfPending, 500L);
    }

    @Override
    public void onItemRemoved(String productId) {
        // A removed item triggers a reload of that one product, not the whole adapter.
        this.reloadWishlistProduct(productId);
    }

    @Override
    public void onProductOpened(String productId) {
        MainActivity activity = this.getMainActivity();
        if (activity == null) {
            return;
        }
        activity.showProductDetailById(productId);
    }
}
