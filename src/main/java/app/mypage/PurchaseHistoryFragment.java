package app.mypage;

import app.orderlist.OrderHistoryAdapter;
import app.orderlist.ProductListAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.CartApi;
import app.cart.dialog.ProductDialog;
import app.common.AppUtils;
import app.common.DateUtils;
import app.config.ApiEndpoints;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.event.UrlEvent;
import app.fragment2.BaseFragment;
import app.fragment2.ProductWishlistBase;
import app.product.PurchaseItem;
import app.ui.PairSpinnerAdapter;

import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.CustomWebView;
import com.dranolix.app.msrc.widget.TabIndicator;
import com.dranolix.app.msrc.widget.purchase_history.PurchaseHistoryTabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 購入履歴ページ
 */
public class PurchaseHistoryFragment extends ProductWishlistBase implements
        ProductDialog.FavoriteListener,
        PurchaseHistoryTabLayout.OnTabSelectedListener,
        OrderHistoryAdapter.OrderHistoryListener,
        ProductListAdapter.ProductListListener {

    private View rootView;
    private LinearLayout shopLayout;
    private RecyclerView orderList;
    private RecyclerView itemList;
    private TextView emptyView;
    private CustomWebView webView;           // Web注文履歴
    private ScrollView scrollView;
    private PurchaseHistoryTabLayout tabLayout;

    private GridLayoutManager layoutManager;
    private OrderHistoryAdapter orderAdapter;
    private ProductListAdapter itemAdapter;

    private PurchaseHistoryTabLayout.PurchaseHistoryTabType tabType;

    /**
     * Purchased products shown in itemList. storeItems replaces this reference, and its size sets
     * the full-width position in PurchaseHistorySpanLookup.
     */
    private List items = new ArrayList();

    /**
     * Month key in "yyyy-MM" form, or "" for the placeholder row. It outlives the view, so a
     * recreated spinner can reopen on the same month.
     */
    private String selectedMonth; // 前回選択した月
    /**
     * onCreateView sets this and the first loadOrdersIfNeeded clears it, so the order search and
     * grid setup run once per created view.
     */
    private boolean needsLoad;

    // ========== Factory ==========

    public static PurchaseHistoryFragment newInstance() {
        return new PurchaseHistoryFragment();
    }

    // ========== Tab selection ==========

    public void selectTab(PurchaseHistoryTabLayout.PurchaseHistoryTabType type) {
        // Stored so that onCreateView can reapply the tab when the view is recreated.
        this.tabType = type;
        // Before onCreateView there is no tab layout yet; onCreateView applies the stored tab.
        if (this.tabLayout == null) return;
        this.tabLayout.selectTab(type);
        openUrl(type.getLabel());
    }

    // ========== Month spinner ==========

    private void setupMonthSpinner(int spinnerRes, ArrayList<Pair<String, String>> options, int selectedIndex) {
        Context context = rootView.getContext();
        PairSpinnerAdapter adapter = new PairSpinnerAdapter(context, options);

        // The spinner sits inside the layout with the given id, so it takes two lookups.
        Spinner spinner = (Spinner) rootView.findViewById(spinnerRes).findViewById(ResourceIds.spinner);
        spinner.setAdapter(adapter);
        // No animation. The listener is attached only after the initial index is set.
        spinner.setSelection(selectedIndex, false);
        spinner.setFocusable(false);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object selected = parent.getSelectedItem();
                // Rows that are not a Pair with a String key are ignored. The placeholder row's
                // key is "", the same value selectedMonth holds when no month has been chosen.
                if (!(selected instanceof Pair)) return;
                Pair<Object, Object> item = (Pair<Object, Object>) selected;
                if (!(item.first instanceof String)) return;

                selectedMonth = (String) item.first;
                // The search result is discarded through ignoreResult.
                loadOrders(selectedMonth);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Builds the month filter from order dates: the placeholder first, then one entry per month in
     * the order first seen. Two orders in the same month give a single entry keyed "yyyy-MM" and
     * labelled "yyyy年M月".
     */
    private void updateMonthOptions(List orders) {
        ArrayList<Pair<String, String>> options = new ArrayList<>();
        options.add(new Pair<>("", "期間で絞り込み"));
        int selectedIndex = 0;
        // Stays false for an empty order list, so the spinner is left as it was.
        boolean check = false;

        for (Iterator iterator = orders.iterator(); iterator.hasNext();) {
            PurchaseItem order = (PurchaseItem) iterator.next();

            Date orderDate = order.getPurchaseDate();
            String text = DateUtils.formatDate(orderDate, "yyyy年M月");
            String key = DateUtils.formatDate(orderDate, "yyyy-MM");

            boolean found = false;
            for (Pair<String, String> option : options) {
                // Duplicates are matched by label. Key and label come from the same date, so a
                // matching label implies a matching key.
                if (option.second.equals(text)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                options.add(new Pair<>(key, text));
            }
            check = true;
        }

        if (check) {
            // Counts the options before the one whose key equals selectedMonth. With selectedMonth
            // "" this is the placeholder at index 0.
            for (Iterator iterator = options.iterator(); iterator.hasNext();) {
                Pair<String, String> option = (Pair<String, String>) iterator.next();
                if (option.first.equals(selectedMonth)) {
                    break;
                }
                selectedIndex += 1;
            }

            setupMonthSpinner(ResourceIds.monthFilter, options, selectedIndex);
        }
    }

    // ========== Data loading ==========

    private void loadOrders(String month) {
        orderAdapter.search(month, (success, result) -> ignoreResult(success, result));
    }

    /**
     * Callback for the first search. It only rebuilds the month options from the returned orders.
     */
    private void onMonthOrders(Boolean success, List list) {
        updateMonthOptions(list);
    }

    /**
     * Called after a delay from onResume. If getContext() is null it returns early and needsLoad
     * stays set, so the next resume tries again.
     */
    private void loadOrdersIfNeeded() {
        Context context;
        if (!needsLoad) return;

        context = getContext();
        if (context == null) return;

        // Cleared before the async search, so a second delayed call from a quick re-resume does
        // nothing.
        needsLoad = false;
        // Keeps the search and the month matching away from a null key.
        if (selectedMonth == null) selectedMonth = "";

        PurchaseHistoryFragment fragment = this;
        orderAdapter.search(selectedMonth, (success, result) -> fragment.onMonthOrders(success, result));

        // Two columns. The span lookup gives the row at position items.size() both columns.
        layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new PurchaseHistorySpanLookup());
        itemList.setLayoutManager(layoutManager);
        // The adapter starts from the current items list; refreshItems then asks it to load the
        // products.
        itemAdapter = new ProductListAdapter(context, items, PurchaseHistoryFragment.this);
        itemList.setAdapter(itemAdapter);

        refreshItems(items);
    }

    // ========== Link actions ==========

    private void confirmOpenInBrowser(String url) {
        PurchaseHistoryFragment fragment = this;
        createChoiceDialog("ブラウザ起動", "Webサイトをブラウザで開きます。よろしいですか？",
                (dialog, which) -> fragment.openInBrowser(url, dialog, which),
                (dialog, which) -> ignoreDialog(dialog, which));
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    /**
     * Runs only on the positive choice. The dialog and which arguments are not used.
     */
    private void openInBrowser(String url, DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(intent);
    }

    private static void ignoreResult(Boolean success, List list) {
    }

    /**
     * Replaces the reference read by the span lookup and by the next refreshItems.
     */
    private void storeItems(Boolean success, List list) {
        items = list;
    }

    /**
     * Passes the current list to the adapter and keeps the list it reports back.
     */
    private void refreshItems(List items) {
        PurchaseHistoryFragment fragment = this;
        itemAdapter.loadProducts(items, (success, list) -> fragment.storeItems(success, list));
    }


    // ========== WebView navigation ==========

    @Override
    protected boolean isWebstoreUrl(String url) {
        // Any URL outside the web store and contract bases returns true without its path being
        // checked.
        if (!url.startsWith(ApiEndpoints.urlWebStore) && !url.startsWith(ApiEndpoints.urlWebViewContract)) {
            return true;
        }
        String path = Uri.parse(url).getPath();
        // Order detail pages return true only with a launch_url query parameter. Without one they
        // fall through to the scroll reset below.
        if (path.startsWith("/ap/member/orderHistory")) {
            if (Uri.parse(url).getQueryParameterNames().contains("launch_url")) {
                return true;
            }
        } else if (path.startsWith("/ap/member/orderHistories")) {
        } else {
            if (path.startsWith("/support/userguide/11.html")) {
                return true;
            }
            // Coordinate and item pages are dispatched as a UrlEvent and return false, with no
            // scroll reset.
            if (path.startsWith("/coordinate/") || path.startsWith("/ap/item/i/m")) {
                dispatchEvent(new UrlEvent(url));
                return false;
            }
        }
        // Pages passed on to the base class start at the top of the scroll view.
        scrollView.scrollTo(0, 0);
        return super.isWebstoreUrl(url);
    }

    // ========== Listeners ==========

    @Override
    public void onLinkClicked(String url) {
        // url is treated as a path: it is prefixed with the web store base and confirmed before
        // the browser opens.
        confirmOpenInBrowser(ApiEndpoints.urlWebStore + url);
    }

    @Override
    public void onItemClicked(String productId) {
        MainActivity parent = getMainActivity();
        if (parent == null) return;
        parent.showProductDetailById(productId);
    }

    @Override
    public void onFavoriteChanged(String productId) {
        reloadWishlistProduct(productId);
    }

    @Override
    public void addFavorite(String productId, String referrer, Runnable onSuccess, Runnable onFailure) {
        addToWishlist(productId, referrer, onSuccess, onFailure);
    }

    @Override
    public void removeFavorite(String productId, String referrer, Runnable onSuccess, Runnable onFailure) {
        removeFromWishlist(productId, referrer, onSuccess, onFailure);
    }

    // ========== Dialog callback ==========

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reloads the purchased products whenever a dialog closes.
        refreshItems(items);
    }

    // ========== Lifecycle ==========

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSpinner();

        // The web order history loads only after the session check succeeds. Both page callbacks
        // end with hideSpinner.
        CartApi.ensureLoggedIn(new CartApi.SessionCallback() {
            @Override
            public void onSuccess() {
                hideSpinner();
                webView.setVisibility(View.VISIBLE);

                PurchaseHistoryFragment fragment = PurchaseHistoryFragment.this;
                PurchaseHistoryFragment fragment2 = PurchaseHistoryFragment.this;
                loadPage(fragment2.webView, "/ap/member/orderHistories?page=1",
                        () -> fragment.hideSpinner(), () -> fragment.hideSpinner());
            }

            @Override
            public void onError(String message) {
                hideSpinner();
                // A null or empty message falls back to the generic error text.
                String displayMessage = TextUtils.isEmpty(message) ? getStringResource(StringRes.unknownErrorMessage) : message;
                PurchaseHistoryFragment fragment = PurchaseHistoryFragment.this;
                fragment.createAlertDialog(fragment.getStringResource(StringRes.errorTitle), displayMessage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupHeader();
        TabIndicator tabIndicator = (TabIndicator) findActivityView(ResourceIds.tabIndicator);
        tabIndicator.setVisibility(View.VISIBLE);

        rootView = inflater.inflate(LayoutRes.fragmentPurchaseHistory, container, false);
        tabLayout = (PurchaseHistoryTabLayout) rootView.findViewById(ResourceIds.purchaseHistoryTab);
        tabLayout.setListener(this);

        orderList = (RecyclerView) rootView.findViewById(ResourceIds.shopOrderList);
        {
            Context context = container.getContext();
            // The adapter is kept while the fragment instance lives, so a recreated view reuses it
            // with its new RecyclerView.
            if (orderAdapter == null) {
                orderAdapter = new OrderHistoryAdapter(context, this);
            }

            GridLayoutManager centralLayoutManager = new GridLayoutManager(context, 1);
            orderList.setLayoutManager(centralLayoutManager);
            orderList.setAdapter(orderAdapter);
            // Hidden until onTabSelected receives SHOP.
            orderList.setVisibility(View.GONE);
        }
        itemList = (RecyclerView) rootView.findViewById(ResourceIds.itemList);
        // Keeps up to 20 off-screen item views before they are recycled.
        itemList.setItemViewCacheSize(20);
        shopLayout = (LinearLayout) rootView.findViewById(ResourceIds.shopLayout);
        shopLayout.setVisibility(View.GONE);
        scrollView = rootView.findViewById(ResourceIds.scrollView);
        webView = (CustomWebView)rootView.findViewById(ResourceIds.webView);
        webView.setVisibility(View.VISIBLE);
        emptyView = (TextView) rootView.findViewById(ResourceIds.emptyText);
        emptyView.setVisibility(View.GONE);

        // Reapplies the tab type kept from an earlier view of this instance.
        if (tabType != null) {
            selectTab(tabType);
        }
        // Makes the next onResume run loadOrdersIfNeeded for this new view.
        needsLoad = true;
        if (selectedMonth == null) selectedMonth = "";

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PurchaseHistoryFragment fragment = this;
        // Deferred by 500 ms. The callee re-checks needsLoad and getContext() when it runs,
        // because the fragment may have detached in the meantime.
        AppUtils.createMainHandler().postDelayed(() -> fragment.loadOrdersIfNeeded(), 500);
    }

    // ========== PurchaseHistoryTabLayout.OnTabSelectedListener ==========

    @Override
    public void onTabSelected(PurchaseHistoryTabLayout.PurchaseHistoryTabType type) {
        tabType = type;
        // Each known tab shows exactly one content section; an unknown type hides them all.
        switch (type) {
            case ONLINE:
                orderList.setVisibility(View.GONE);
                shopLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                itemList.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;
            case SHOP:
                orderList.setVisibility(View.VISIBLE);
                shopLayout.setVisibility(View.VISIBLE);
                // With SHOP the empty text is shown whatever the order count; the order list lies
                // over it, so it is seen only when the list is empty.
                emptyView.setVisibility(View.VISIBLE);
                itemList.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                break;
            case ITEM_VIEW:
                orderList.setVisibility(View.GONE);
                shopLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                itemList.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                break;
            default:
                orderList.setVisibility(View.GONE);
                shopLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                itemList.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                break;
        }
    }

    // ========== GridLayoutManager.SpanSizeLookup ==========

    private class PurchaseHistorySpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // The position one past the last item spans both columns and every other position
            // takes one. With 4 items, position 4 is full width.
            return position == items.size() ? 2 : 1;
        }
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.NO_IMAGE_TYPE;
    }

    private void setupHeader() {
        openUrl("履歴");
        listener.setPageTitle(getPageType(), getString(StringRes.purchaseHistoryTitle));
    }
}
