/*
 * Builds a two-column product grid for one loaded destination and keeps it in step with sort,
 * filter, tab and scroll input. loadDestination turns the event into a list of PagedResults groups
 * plus a separate filterParams map, then fetches the selected group's first page and reports
 * through applyGroupResult. onCreateView inflates the views and attaches a scroll listener once
 * layout settles. onResume posts setupProductList after a delay, and it builds the adapter only
 * when onCreateView has set needsLayout. Sort and filter edits rewrite filterParams and call
 * reloadProducts; tab changes replace filterParams with the chosen group's params.
 */
package app.fragment2;

import app.device.DeepLinkHolder;

import app.image.ViewState;

import app.home.list.ProductListAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.CartApi;
import app.api.ClickLoginApi;
import app.api.ShopApi;

import app.cart.dialog.ProductDialog;
import app.cart.dialog.StartDialog;

import app.common.AppUtils;

import app.config.AppPrefs;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;

import app.mypage.PointTabHolder;

import app.product.Banner;
import app.product.DetailSection;
import app.product.PageLink;
import app.product.StartPopup;

import com.dranolix.app.msrc.CategoryCatalog;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.widget.ProductListSortLayout;
import com.dranolix.app.msrc.widget.ProductListSqueezeLayout;
import com.dranolix.app.msrc.widget.TabIndicator;

import app.event.AuthTarget;

import app.destination.CampaignEvent;
import app.destination.CategoryEvent;
import app.destination.LoadEvent;
import app.destination.NoticeEvent;
import app.destination.UrlEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lists products for one destination (category, campaign, URL or notice) as one or more
 * PagedResults groups, with sort, filter and a scroll-driven header. loadDestination must run
 * before the view is created, or onCreateView returns no view.
 */
public class ProductListFragment extends ProductWishlistBase implements ProductDialog.FavoriteListener, ProductListAdapter.AdapterListener, ProductListSortLayout.SortListener, ProductListSqueezeLayout.SqueezeListener, StartDialog.StartPopupListener {

    /**
     * True while the sort/filter bar and the bottom bar are shown. The scroll listener flips it,
     * and onCreateView and onPause set it back to true.
     */
    private boolean headerShown = true;
    /**
     * Scroll position saved in onPause and restored by setupProductList. Both start at 0, so the
     * first layout opens at the top of the list.
     */
    private int savedFirstPosition = 0;
    private int savedOffset = 0;
    private RecyclerView productRecycler;
    private ProductListAdapter productAdapter;
    private GridLayoutManager gridLayoutManager;
    private ImageButton sortButton;
    private ImageButton filterButton;
    private ProductListSortLayout sortLayout;
    private ProductListSqueezeLayout squeezeLayout;
    /**
     * Assigned only by applyCampaign, possibly to null. When it is non-null, onCreateView logs
     * campaign analytics and setupProductList may request a start popup.
     */
    private Banner campaign = null;
    private String screenTitle;
    private String pageName;
    /**
     * Set to true by applyCategory only when the page name equals the catalog name of the event's
     * category. While it is true, onApply renames the page after the category picked in the filter
     * sheet.
     */
    private boolean categoryMatched = false;
    private TabIndicator tabIndicator;
    private ConstraintLayout contentLayout;
    /**
     * Request parameters for the selected group, passed to every page fetch. Sort and filter edit
     * it in place; each apply method and onIndexChanged replace it with a new map.
     */
    private HashMap filterParams;
    /**
     * The link URL for campaign and URL destinations. It is passed to the adapter, and when it is
     * empty applyGroupResult skips the login check.
     */
    private String sectionTitle;
    /**
     * One PagedResults per group, each constructed with its list position as its index. After any
     * of the four apply methods the list holds at least one group, so index 0 is valid.
     */
    private List productGroups = new ArrayList();
    private int selectedGroupIndex = 0;
    /**
     * Set by onCreateView so that the delayed setupProductList builds the grid for the newly
     * inflated view once; setupProductList clears it afterwards.
     */
    private boolean needsLayout;
    /**
     * Set at the start of every loadDestination call, before the event type is checked;
     * onCreateView returns no view while it is false.
     */
    private Boolean dataReady = false;

    ProductListAdapter getProductAdapter() {
        return productAdapter;
    }

    /**
     * Handles a confirmed start popup. With a coupon code and no next popup, it opens my page on
     * the point tab. With a next popup and a non-permanent coupon, it runs a coupon login and then
     * shows the next popup. A null or empty coupon, or a permanent coupon with a next popup, does
     * nothing.
     */
    private void openLink(StartPopup popup) {
        String couponCode = popup.getCouponCode();
        if (couponCode != null && !couponCode.isEmpty()) {
            StartPopup startPopup = popup.getNextPopup();
            if (startPopup == null) {
                MainActivity mainActivity = getMainActivity();
                if (mainActivity == null) {
                    return;
                }
                mainActivity.showMyPage(new PointTabHolder());
                return;
            }
            if (!AppPrefs.isCouponPermanent(couponCode, popup.getCouponCode2())) {
                // showSpinner is matched by hideSpinner in both callbacks below.
                showSpinner();
                ClickLoginApi.clickLoginWithCoupon(popup, new ClickLoginApi.ClickLoginCallback() {
                    @Override
                    public void onError(String code, String message) {
                        hideSpinner();
                        // On error the alert shows the message from the login call, not the
                        // generic error string.
                        createAlertDialog(null, message);
                    }

                    @Override
                    public void onSuccess(String json) {
                        hideSpinner();
                        if (!isAdded()) {
                            return;
                        }
                        // The follow-up popup is shown only when the fragment is added at callback time.
                        StartDialog.newInstance(startPopup).show(getChildFragmentManager(), startPopup.getPopupName());
                    }
                });
            }
        }
    }

    /**
     * Fades the sort/filter bar to transparent over 300 ms. The buttons stop being clickable as
     * the fade starts, so taps on the fading bar do nothing.
     */
    private void hideContent() {
        ConstraintLayout constraintLayout = this.contentLayout;
        constraintLayout.animate().withStartAction(() -> disableButtons()).setDuration(300).alpha(0).start();
    }

    private void disableButtons() {
        this.sortButton.setClickable(false);
        this.filterButton.setClickable(false);
    }

    /**
     * Completion for loadDestination's first fetch: runnable is the failure action and runnable2
     * the success action. A failure shows the generic alert and runs the failure action.
     */
    private void applyGroupResult(Runnable runnable, PagedResults group, Runnable runnable2, Boolean success) {
        if (!success) {
            createAlertDialog(null, getStringResource(StringRes.errorMessage));
            runnable.run();
            return;
        }
        // On success the category view is logged with the group's total before either path runs.
        trackCategoryView(filterParams, group.getTotal());
        // The success action runs directly unless the brand registry is ready and sectionTitle is
        // non-empty. In that case AuthGateCallback runs the success or failure action after
        // CartApi.ensureLoggedIn.
        if (!BrandRegistry.getInstance().getReady() || TextUtils.isEmpty(sectionTitle)) {
            runnable2.run();
            return;
        }
        CartApi.ensureLoggedIn(new AuthGateCallback(this,runnable2, runnable));
    }

    private void onSortClicked(View view) {
        // The current sort parameter is mapped to the option the sort sheet opens with.
        ProductListSortLayout.SortOption selection = ProductListSortLayout.SortOption.fromValue((String) this.filterParams.get("sort"));
        this.sortLayout.show(selection);
    }

    /**
     * Rebuilds a ViewState from filterParams so the filter sheet opens showing the current
     * selection.
     */
    private void onFilterClicked(View view) {
        ViewState state = new ViewState();
        if (this.filterParams.containsKey("brands[0]")) {
            state.model = CategoryCatalog.getInstance().findMapEntryByKey((String) this.filterParams.get("brands[0]"));
        } else {
            state.model = null;
        }
        String topId = null;
        CategoryCatalog.Category filterTopCategory = null;
        CategoryCatalog.Category filterBottomCategory = null;
        String id = null;

        if (this.filterParams.containsKey("sub_category")) {
            id = (String) this.filterParams.get("sub_category");
            if (id != null && !id.isEmpty()) {
                // The top category id is the first character of the sub-category id, e.g.
                // sub_category "305" gives top id "3".
                topId = id.substring(0, 1);
            }
        } else if (this.filterParams.containsKey("category")) {
            topId = (String) this.filterParams.get("category");
        }
        if (topId != null) {
            filterTopCategory = CategoryCatalog.getInstance().findCategoryOrChildById(topId);
        }

        state.top = filterTopCategory;
        if (id != null) {
            filterBottomCategory = CategoryCatalog.getInstance().findCategoryOrChildById(id);
        }
        state.bottom = filterBottomCategory;
        if (this.filterParams.containsKey("price_start")) {
            // Price and discount values are kept in filterParams as decimal strings, which
            // Integer.parseInt turns back into numbers; it throws NumberFormatException on any
            // other text.
            state.start = Integer.parseInt((String) this.filterParams.get("price_start"));
        } else {
            state.start = null;
        }
        if (this.filterParams.containsKey("price_end")) {
            state.end = Integer.parseInt((String) this.filterParams.get("price_end"));
        } else {
            state.end = null;
        }
        if (this.filterParams.containsKey("discount_rate_start")) {
            state.count = Integer.parseInt((String) this.filterParams.get("discount_rate_start"));
        } else {
            state.count = null;
        }
        state.items.clear();
        // vcbgs keys have the form vcbgs[N], and the single character at index 6 is the digit N.
        // The TreeMap orders values by that digit, e.g. keys vcbgs[2]=b and vcbgs[0]=a give items
        // [a, b].
        Map map = new TreeMap();
        for (String str : (Set<String>) this.filterParams.keySet()) {
            if (str.startsWith("vcbgs")) {
                map.put(Integer.parseInt(str.substring(6, 7)), (String) this.filterParams.get(str));
            }
        }
        for (Integer num : (Set<Integer>) map.keySet()) {
            state.items.add((String) map.get(num));
        }
        // The sheet gets the selected group's filter options and extras, so it matches the current
        // tab.
        PagedResults group = (PagedResults) this.productGroups.get(this.selectedGroupIndex);
        this.squeezeLayout.setFilter(state, group.getFilters(), group.getExtras());
    }

    /**
     * The target is stored before the login screen opens, so it is available after login.
     */
    private void onLoginConfirmed(AuthTarget target,DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = getMainActivity();
        if(mainActivity == null) return;
        DeepLinkHolder.getInstance().setTarget(target);
        mainActivity.openLogin(true);
    }

    /**
     * Declining the login prompt leaves the screen unchanged.
     */
    private static void onLoginCancelled(DialogInterface dialogInterface, int i) {
    }

    /**
     * Builds the grid, the adapter and the group titles from productGroups, then restores the
     * saved scroll position. It returns at once when needsLayout is false. It also returns when
     * there is no context, and needsLayout then stays set.
     */
    private void setupProductList() {
        if (this.needsLayout) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            this.gridLayoutManager = new GridLayoutManager(context, 2);
            this.gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            // ProductSpanSizeLookup supplies how many of the two columns each position spans.
            this.gridLayoutManager.setSpanSizeLookup(new ProductSpanSizeLookup(this));
            this.productRecycler.setLayoutManager(this.gridLayoutManager);
            List titles = new ArrayList();
            for (PagedResults productGroup : (List<PagedResults>) this.productGroups) {
                titles.add(productGroup.getTitle());
            }
            PagedResults currentGroup = (PagedResults) this.productGroups.get(this.selectedGroupIndex);
            int count = currentGroup.getTotal();
            // The adapter starts with the selected group's items and total, sectionTitle, and one
            // title per group in list order.
            this.productAdapter = new ProductListAdapter(context, this, currentGroup.getItems(), count, this.sectionTitle, titles);
            this.productRecycler.setAdapter(this.productAdapter);
            this.productRecycler.setItemViewCacheSize(20);
            // Restores the position saved in onPause; on a first setup this is position 0 with
            // offset 0.
            this.gridLayoutManager.scrollToPositionWithOffset(this.savedFirstPosition, this.savedOffset);
            this.needsLayout = false;
            // A total of 0 removes the sort/filter bar from the layout; showContent then only
            // restores its alpha and its buttons.
            this.contentLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            showContent();

            // After the grid is built, a campaign whose link URL is non-empty asks for a start
            // popup, but only while the brand registry is ready.
            Banner banner = this.campaign;
            if (banner != null) {
                String linkUrl = banner.getLinkUrl();
                if (linkUrl != null && !linkUrl.isEmpty() && BrandRegistry.getInstance().getReady()) {
                    ShopApi.getStartPopup(linkUrl, new ProductGroupCallback(this));
                }
            }
        }
    }

    /**
     * Shared completion for reloadProducts. hideSpinner runs on both outcomes to match its
     * showSpinner.
     */
    private void onGroupLoaded(PagedResults productGroup, Boolean success) {
        if (success) {
            int count = productGroup.getTotal();
            this.productAdapter.updateRows(productGroup.getItems(), count);
            // Analytics for the reload uses the edited filterParams and the new total.
            trackCategoryView(this.filterParams, count);
        } else {
            createAlertDialog(null, getStringResource(StringRes.errorMessage));
        }
        hideSpinner();
    }

    private void enableButtons() {
        this.sortButton.setClickable(true);
        this.filterButton.setClickable(true);
    }

    /**
     * Returns an empty fragment; loadDestination must be called before its view is created.
     */
    public static ProductListFragment newInstance() {
        return new ProductListFragment();
    }

    /**
     * Called after every sort or filter change. The showSpinner here is balanced by hideSpinner in
     * onGroupLoaded.
     */
    private void reloadProducts() {
        showSpinner();
        PagedResults productGroup = (PagedResults) this.productGroups.get(this.selectedGroupIndex);
        // The group is reset with the edited params, and the same map is then passed to fetchPage.
        productGroup.reset(this.filterParams);
        productGroup.fetchPage(this.filterParams, new PagedResults.Callback() {
            @Override
            public final void onResult(Boolean success) {
                onGroupLoaded(productGroup, success);
            }
        });
    }

    private void logCampaignView(String url, String label) {
        // campaign_url and campaign_brand are added only for non-empty values. With neither value,
        // no screen event is sent.
        Map map = new HashMap() {
            {
                if (url != null && !url.isEmpty()) {
                    put("campaign_url", url);
                }
                if (label != null && !label.isEmpty()) {
                    put("campaign_brand", label);
                }
            }
        };
        if (map.isEmpty()) {
            return;
        }
        trackScreen("_view_campaign", map);
    }

    /**
     * Builds groups, titles and params from a campaign event. The page link's URL and campaign
     * sections take precedence, and the banner fills in whichever is missing. The event's params
     * map is read, and for outlet banners it also gains outlet=1.
     */
    private void applyCampaign(CampaignEvent event) {
        Banner banner = event.getBanner();
        PageLink pageLink = event.getPageLink();
        Map map = event.getParams();
        String pageName = null;
        this.campaign = banner;
        List campaigns = null;
        String linkUrl = null;
        if (pageLink != null) {
            linkUrl = pageLink.getUrl();
            campaigns = pageLink.getCampaigns();
        }
        if (banner != null) {
            // The banner description serves as the default page name.
            String label = banner.getDescription();
            if (linkUrl == null || linkUrl.isEmpty()) {
                linkUrl = banner.getAbsoluteLinkUrl();
            }
            // For outlet banners pageName first takes linkUrl only when promo info is non-empty.
            // linkUrl then takes that pageName, so it keeps the URL with promo info and becomes
            // null without it.
            if (banner.isOutlet()) {
                map.put("outlet", "1");
                String info = banner.getPromoInfo();
                if (info != null && !info.isEmpty()) {
                    pageName = linkUrl;

                }
                String bannerLabel = banner.getLabel();
                if (bannerLabel != null && !bannerLabel.isEmpty()) {
                    // The page name becomes the catalog value for the banner label when the label
                    // is found, and the description otherwise.
                    CategoryCatalog.MapEntry entry = CategoryCatalog.getInstance().findMapEntryByKey(bannerLabel);
                    if (entry != null) {
                        linkUrl = pageName;
                        pageName = entry.value;
                    } else {
                        linkUrl = pageName;
                        pageName = label;
                    }
                } else {
                    linkUrl = pageName;
                    pageName = label;
                }
            } else {
                // For other banners the description is the page name, and the URL found above is
                // kept.
                pageName = label;
            }
            if (campaigns == null) {
                campaigns = banner.getCampaigns();
            }
        }
        // Each section becomes a titled group whose params are a copy of the event params overlaid
        // with the section's own params.
        if (campaigns != null && !campaigns.isEmpty()) {
            // A new list replaces any groups left from an earlier load.
            this.productGroups = new ArrayList();
            for (DetailSection section : (List<DetailSection>) campaigns) {
                HashMap detailParams = new HashMap(map);
                detailParams.putAll(section.getParams());
                // keepNoticeParams cuts a section carrying notice_id down to its notice keys.
                productGroups.add(new PagedResults(productGroups.size(), keepNoticeParams(detailParams), section.getTitle()));
            }
        }
        // When no groups were built, a single untitled group at index 0 takes a copy of the event
        // params.
        if (this.productGroups.size() == 0) {
            HashMap params = new HashMap(map);
            this.productGroups = new ArrayList() {{
                add(new PagedResults(0, keepNoticeParams(params), null));
            }};
        }
        this.selectedGroupIndex = 0;
        sectionTitle = linkUrl;
        // The campaign variant of the screen title is used whenever a banner is present, even if
        // the groups came from the page link.
        screenTitle = (banner != null) ? "商品リスト(キャンペーン)" : "商品リスト(2カラム)";
        this.pageName = pageName;
        // highlighted marks outlet listings; onCreateView adds an outlet prefix to the analytics
        // type and an OUTLET suffix to the title.
        this.highlighted = map.containsKey("outlet");
        // The first group's own params (its section and notice keys), as onIndexChanged takes them.
        this.filterParams = new HashMap(((PagedResults) this.productGroups.get(0)).getParams());
        // lastCategory is cleared on every destination change, as it is in the other apply
        // methods.
        this.lastCategory = "";
    }

    /**
     * When the params carry notice_id, returns a new map holding only notice_id, notice_link_type
     * and, if present, sort_type, read from the argument.
     */
    private HashMap keepNoticeParams(HashMap hashMap) {
        if (hashMap.containsKey("notice_id")) {
            // A map without notice_id is returned as given. Otherwise a new map is filled, and the
            // argument is not modified.
            HashMap params = hashMap;
            hashMap = new HashMap();
            hashMap.put("notice_id", params.get("notice_id"));
            // notice_link_type is copied even when absent, as a null value. For example,
            // {notice_id:5, notice_link_type:2, sort:x, sort_type:1} becomes {notice_id:5,
            // notice_link_type:2, sort_type:1}.
            hashMap.put("notice_link_type", params.get("notice_link_type"));
            if (params.containsKey("sort_type")) {
                hashMap.put("sort_type", params.get("sort_type"));
            }
        }

        return hashMap;
    }

    /**
     * A notice list has one group sorted by sell_start_date_desc. The group keeps the original map
     * and filterParams gets a copy, so sort and filter edits do not change the group's own params.
     */
    private void applyNotice(NoticeEvent event) {
        final HashMap map = new HashMap() {{
            put("notice_id", event.getNoticeId());
            put("sort", "sell_start_date_desc");
        }};
        this.screenTitle = null;
        this.pageName = event.getTitle();
        this.highlighted = false;
        this.filterParams = new HashMap(map);
        this.lastCategory = "";
        this.productGroups = new ArrayList() {{
            add(new PagedResults(0, map, null));
        }};
        this.selectedGroupIndex = 0;
    }

    /**
     * Sets up a single group from the category event's params. filterParams and the group's params
     * come from separate copies of those params.
     */
    private void applyCategory(CategoryEvent event) {
        Map params = event.getParams();
        this.screenTitle = "商品リスト(2カラム)";
        this.pageName = event.getTitle();
        this.highlighted = params.containsKey("outlet");
        this.filterParams = new HashMap(params);
        this.lastCategory = "";
        // categoryMatched needs a non-empty title equal to the catalog name of sub_category, or of
        // category when sub_category is absent. For example, title "Shoes" with a sub_category
        // whose catalog name is "Shoes" lets filter changes retitle the page.
        if (this.pageName != null && !this.pageName.isEmpty()) {
            String id = (String) params.get("sub_category");
            if (id == null) {
                id = (String) params.get("category");
            }
            if (id != null && !id.isEmpty()) {
                CategoryCatalog.Category category = CategoryCatalog.getInstance().findCategoryOrChildById(id);
                if (category != null && this.pageName.equals(category.name)) {
                    this.categoryMatched = true;
                }
            }
        }
        final HashMap params2 = new HashMap(params);
        this.productGroups = new ArrayList() {{
            add(new PagedResults(0, keepNoticeParams(params2), null));
        }};
        this.selectedGroupIndex = 0;
    }

    /**
     * A URL destination fetches by the single url param. The URL also becomes sectionTitle, so
     * applyGroupResult applies the login check when the brand registry is ready.
     */
    private void applyUrl(UrlEvent event) {
        final String url = event.getUrl();
        final HashMap map = new HashMap() {{
            put("url", url);
        }};
        this.sectionTitle = url;
        this.screenTitle = null;
        this.pageName = event.getTitle();
        this.highlighted = false;
        this.filterParams = new HashMap(map);
        this.lastCategory = "";
        this.productGroups = new ArrayList() {{
            add(new PagedResults(0, map, null));
        }};
        this.selectedGroupIndex = 0;
    }

    /**
     * Fades the sort/filter bar back in over 300 ms and makes sort and filter clickable again as
     * the fade starts.
     */
    private void showContent() {
        ConstraintLayout constraintLayout = this.contentLayout;
        constraintLayout.animate().withStartAction(() -> enableButtons()).setDuration(300).alpha(1).start();
    }

    /**
     * Favorite toggles from the product dialog are forwarded to the wishlist helpers of the base
     * class.
     */
    @Override
    public void addFavorite(String message, String title, Runnable runnable1, Runnable runnable2) {
        addToWishlist(message, title, runnable1, runnable2);
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public void removeFavorite(String message, String title, Runnable runnable1, Runnable runnable2) {
        removeFromWishlist(message, title, runnable1, runnable2);
    }

    /**
     * Entry point for a new destination. The matching apply method rebuilds productGroups and
     * filterParams, then the selected group's first page is fetched. The outcome goes through
     * applyGroupResult to successAction or failureAction. An unknown event type shows the generic
     * error, runs failureAction and fetches nothing.
     */
    public void loadDestination(LoadEvent event, Runnable successAction, Runnable failureAction) {
        this.dataReady = true;
        if (event instanceof CategoryEvent) {
            applyCategory((CategoryEvent) event);
        } else if (event instanceof CampaignEvent) {
            applyCampaign((CampaignEvent) event);
        } else if (event instanceof UrlEvent) {
            applyUrl((UrlEvent) event);
        } else if (event instanceof NoticeEvent) {
            applyNotice((NoticeEvent) event);
        } else {
            createAlertDialog(null, getStringResource(StringRes.errorMessage));
            failureAction.run();
            return;
        }
        // Every apply method sets selectedGroupIndex to 0, so this fetches the first group.
        final PagedResults productGroup = (PagedResults) this.productGroups.get(this.selectedGroupIndex);
        productGroup.fetchPage(this.filterParams, new PagedResults.Callback() {
            @Override
            public final void onResult(Boolean success) {
                applyGroupResult(failureAction, productGroup, successAction, success);
            }
        });
    }

    @Override
    public void onUrlClick(String url) {
        openUrlInBrowser(url);
    }

    @Override
    public void onStartPopupCancelled(StartPopup popup) {
    }

    /**
     * With a target and no permission text: if the brand registry is not ready, a choice dialog
     * offers to open login, and confirming stores the target for afterwards; otherwise the target
     * is dispatched at once. Any other input, including a null target, shows the permission text
     * in an alert.
     */
    @Override
    public void requestAction(AuthTarget target, String permission) {
        if (target != null && permission == null) {
            if (!BrandRegistry.getInstance().getReady()) {
                createChoiceDialog("ログインしてください", "ログイン画面へ移動しますか？", (dialogInterface, i) -> onLoginConfirmed(target, dialogInterface, i), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        onLoginCancelled(dialogInterface, i);
                    }
                });
                return;
            }
            dispatchEvent(target);
            return;
        }
        createAlertDialog("Stylecast", permission);
    }

    /**
     * The clicked url string is passed on as a product id to open the detail screen.
     */
    @Override
    public void onNameClick(String url) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }
        mainActivity.showProductDetailById(url);
    }

    @Override
    public void onFavoriteChanged(String productId) {
        reloadWishlistProduct(productId);
    }

    /**
     * Without a prior loadDestination there is nothing to show: the top screen is opened and no
     * view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        if (!dataReady) {
            this.listener.showTop();
            return null;
        }
        // Campaigns log a page view titled screenTitle:pageName, a custom event, a campaign view
        // and a content view with the banner id. Other lists log screenTitle:pageName when both
        // are set, otherwise whichever is set, plus a list view.
        Map event = new HashMap();
        if (this.campaign != null) {
            String title = String.format(Locale.US, "%s:%s", this.screenTitle, this.pageName);
            openUrl(title);
            String type = String.format(Locale.US, "itemlist_campaign_%s", this.pageName);
            String url = this.campaign.getLinkUrl();
            // openUrl has already received the plain title, so only the custom event gets the
            // outlet form. For example, type itemlist_campaign_X becomes
            // outlet_itemlist_campaign_X.
            if (this.highlighted) {
                type = String.format(Locale.US, "outlet_%s", type);
                title = String.format(Locale.US, "%s(OUTLET)", title);
            }
            sendCustomEvent(type, title, url);
            logCampaignView(this.campaign.getAbsoluteLinkUrl(), this.campaign.getLabel());
            event.put("af_content_type", "campaign");
            event.put("af_content_id", this.campaign.getBannerId());
            trackEvent("af_content_view", event);
        } else {
            String pageTitle = this.screenTitle;
            if (pageTitle != null && this.pageName != null) {
                pageTitle = String.format(Locale.US, "%s:%s", pageTitle, this.pageName);
            } else if (pageTitle == null) {
                pageTitle = this.pageName;
            }
            openUrl(pageTitle);
            event.put("af_content_type", "product_list");
            trackEvent("af_list_view", event);
        }
        this.listener.setPageTitle(getPageType(), this.pageName);
        // The tab indicator belongs to the activity layout, not this fragment's view; its height
        // later sets the scroll threshold.
        this.tabIndicator = (TabIndicator) findActivityView(ResourceIds.tabIndicator);
        this.tabIndicator.setVisibility(View.VISIBLE);
        this.headerShown = true;
        View rootView = inflater.inflate(LayoutRes.fragmentProductList, container, false);
        this.productRecycler = (RecyclerView) rootView.findViewById(ResourceIds.productRecyclerView);
        // The scroll listener is added on the first global layout and the observer then removes
        // itself. The threshold field is initialized at that point, when the tab indicator has
        // been laid out.
        this.productRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                productRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // scrollAccum sums scroll distance in one direction. loading stops this
                    // listener from starting a second page fetch while one is running.
                    private int scrollAccum = 0;
                    private int threshold = tabIndicator.getHeight();
                    private boolean loading = false;

                    // Fetches the next page only when the user scrolls down, no fetch is running,
                    // the group is not at its end, and the adapter count is non-zero and differs
                    // from the group's item count. The last item must also be visible:
                    // firstVisible plus visibleCount must equal totalItems, e.g. 42 rows with 6
                    // visible from position 36.
                    private void checkLoadMore(int firstVisible, int visibleCount, int totalItems, int dy) {
                        if (dy <= 0) return;
                        if (this.loading) return;
                        if (selectedGroupIndex >= productGroups.size()) return;
                        PagedResults group = (PagedResults) productGroups.get(selectedGroupIndex);
                        if (group.isEndReached()) return;
                        if (totalItems == 0) return;
                        if (totalItems == group.getItems().size()) return;
                        if (totalItems != visibleCount + firstVisible) return;
                        // A spinner from another load, such as reloadProducts, also blocks paging.
                        if (isSpinnerShowing()) return;
                        this.loading = true;
                        showSpinner();
                        group.fetchPage(filterParams, new PagedResults.Callback() {
                            @Override
                            public final void onResult(Boolean success) {
                                onPageLoaded(group, success);
                            }
                        });
                    }

                    // Clears loading and hides the spinner on both outcomes, balancing the
                    // showSpinner in checkLoadMore.
                    private void onPageLoaded(PagedResults group, Boolean success) {
                        if (success) {
                            int count = group.getTotal();
                            productAdapter.updateRows(group.getItems(), count);
                            trackCategoryView(filterParams, count);
                        } else {
                            createAlertDialog(null, getStringResource(StringRes.errorMessage));
                        }
                        this.loading = false;
                        hideSpinner();
                    }

                    // dy arrives negated, so a positive value means scrolling toward the top. A
                    // change of direction restarts the sum. Past an eighth of the indicator
                    // height, the bars are shown when scrolling up and hidden when scrolling down.
                    // For example, with a 160 px indicator the limit is 20, so 21 px of upward
                    // scroll shows them.
                    private void updateHeader(int firstVisible, int visibleCount, int totalItems, int dy) {
                        if (this.scrollAccum > 0 && dy < 0) {
                            this.scrollAccum = 0;
                        } else if (this.scrollAccum < 0 && dy > 0) {
                            this.scrollAccum = 0;
                        }
                        this.scrollAccum += dy;
                        // A zero sum returns before the end-of-list check as well.
                        if (this.scrollAccum == 0) return;
                        if (this.scrollAccum > this.threshold / 8) {
                            if (!headerShown) {
                                listener.setBottomBarVisible(true);
                                headerShown = true;
                                showContent();
                            }
                            this.scrollAccum = 0;
                        } else if (this.scrollAccum < (-this.threshold) / 8) {
                            if (headerShown) {
                                listener.setBottomBarVisible(false);
                                headerShown = false;
                                hideContent();
                            }
                            this.scrollAccum = 0;
                        }
                        // When the last row is in view, the bars are brought back whatever the
                        // scroll direction.
                        if (totalItems - visibleCount == firstVisible) {
                            if (!headerShown) {
                                listener.setBottomBarVisible(true);
                                headerShown = true;
                                showContent();
                            }
                            this.scrollAccum = 0;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int visibleCount = recyclerView.getChildCount();
                        int totalItems = gridLayoutManager.getItemCount();
                        int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                        checkLoadMore(firstVisible, visibleCount, totalItems, dy);
                        // updateHeader gets the negated delta, while paging keeps the raw dy.
                        updateHeader(firstVisible, visibleCount, totalItems, -dy);
                    }
                });
            }
        });
        // Lets the delayed setupProductList attach a new adapter to this newly inflated
        // RecyclerView.
        this.needsLayout = true;
        this.contentLayout = (ConstraintLayout) rootView.findViewById(ResourceIds.sortFilterBar);
        // The bar starts transparent, and setupProductList fades it in through showContent.
        this.contentLayout.setAlpha(0);
        this.sortButton = (ImageButton) rootView.findViewById(ResourceIds.sortButton);
        this.sortButton.setOnClickListener(view -> onSortClicked(view));
        this.filterButton = (ImageButton) rootView.findViewById(ResourceIds.filterButton);
        this.filterButton.setOnClickListener(view -> onFilterClicked(view));
        this.sortLayout = (ProductListSortLayout) rootView.findViewById(ResourceIds.sortLayout);
        this.sortLayout.setListener(this);
        this.squeezeLayout = (ProductListSqueezeLayout) rootView.findViewById(ResourceIds.squeezeLayout);
        this.squeezeLayout.setListener(this);
        return rootView;
    }

    /**
     * Switching groups replaces filterParams with a copy of the chosen group's params, so sort and
     * filter edits made on the previous group are dropped. A group that is not at its end and has
     * no items is reset and fetched; otherwise its loaded rows are shown.
     */
    @Override
    public void onIndexChanged(int index) {
        this.selectedGroupIndex = index;
        PagedResults group = (PagedResults) this.productGroups.get(index);
        List products = group.getItems();
        this.filterParams = new HashMap(group.getParams());
        if (!group.isEndReached() && products.size() <= 0) {
            reloadProducts();
        } else {
            int count = group.getTotal();
            this.productAdapter.updateRows(products, count);
        }
    }

    /**
     * The current campaign is passed along and may be null.
     */
    @Override
    public void onSelectionChanged(PageLink link) {
        openBrandNavigationItem(link, this.campaign);
    }

    /**
     * When a dialog closes, the adapter is redrawn from the selected group's loaded items, with no
     * fetch.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        PagedResults group = (PagedResults) this.productGroups.get(this.selectedGroupIndex);
        List products = group.getItems();
        this.productAdapter.updateRows(products, group.getTotal());
    }

    @Override
    public void onStartPopupConfirmed(StartPopup popup) {
        openLink(popup);
    }

    /**
     * Saves the first visible position and the first child's top minus the top padding for setupProductList.
     * The offset is 0 when no child is attached.
     */
    @Override
    public void onPause() {
        super.onPause();
        // If scrolling had hidden the bottom bar, it is shown again before the fragment pauses.
        if (this.tabIndicator != null) {
            this.tabIndicator.clearAnimation();
            if (!this.headerShown) {
                listener.setBottomBarVisible(true);
            }
            this.headerShown = true;
        }
        GridLayoutManager manager = this.gridLayoutManager;
        if (manager == null) {
            return;
        }
        // With no visible item this is RecyclerView.NO_POSITION, which is -1.
        this.savedFirstPosition = manager.findFirstVisibleItemPosition();
        View topView = this.gridLayoutManager.getChildAt(0);
        this.savedOffset = topView != null ? topView.getTop() - this.gridLayoutManager.getPaddingTop() : 0;
    }

    /**
     * Writes the filter sheet's ViewState back into filterParams and reloads. Each key is removed
     * first and put back only when the state has a value, so cleared fields drop out of the
     * request.
     */
    @Override
    public void onApply(ViewState state) {
        if (this.squeezeLayout != null) {
            this.squeezeLayout.hideWithAnimation();
        }
        this.filterParams.remove("brands[0]");
        CategoryCatalog.MapEntry entry = state.model;
        if (entry != null) {
            this.filterParams.put("brands[0]", entry.key);
        }
        this.filterParams.remove("category");
        this.filterParams.remove("sub_category");
        String title = null;
        CategoryCatalog.Category bottom = state.bottom;
        // A bottom category takes precedence and is sent as sub_category; category is sent only
        // when no bottom category is set.
        if (bottom != null) {
            this.filterParams.put("sub_category", bottom.id);
            if (this.categoryMatched) {
                title = state.bottom.name;
            }
        } else {
            CategoryCatalog.Category top = state.top;
            if (top != null) {
                this.filterParams.put("category", top.id);
                if (this.categoryMatched) {
                    title = state.top.name;
                }
            }
        }
        this.filterParams.remove("price_start");
        Integer start = state.start;
        if (start != null) {
            this.filterParams.put("price_start", start.toString());
        }
        this.filterParams.remove("price_end");
        Integer end = state.end;
        if (end != null) {
            this.filterParams.put("price_end", end.toString());
        }
        this.filterParams.remove("discount_rate_start");
        Integer count = state.count;
        if (count != null) {
            this.filterParams.put("discount_rate_start", count.toString());
        }
        // All old vcbgs keys are removed through the iterator to avoid a
        // ConcurrentModificationException. Items are then written as vcbgs[0], vcbgs[1] and so on
        // in list order, matching what onFilterClicked reads back.
        Iterator iterator = this.filterParams.keySet().iterator();
        while (iterator.hasNext()) {
            if (((String) iterator.next()).startsWith("vcbgs")) {
                iterator.remove();
            }
        }
        for (int i = 0; i < state.items.size(); i = i + 1) {
            this.filterParams.put(String.format(Locale.US, "vcbgs[%d]", i), (String) state.items.get(i));
        }
        // The page is renamed only when applyCategory found a title match and a category was
        // chosen.
        if (title != null) {
            this.pageName = title;
            this.listener.setPageTitle(getPageType(), this.pageName);
        }
        reloadProducts();
    }

    /**
     * Picking the current sort only closes the sheet. Any other value, including the first choice
     * when no sort is set, is stored under sort and triggers a reload.
     */
    @Override
    public void onSortSelected(ProductListSortLayout.SortOption option) {
        if (this.sortLayout != null) {
            this.sortLayout.hideWithAnimation();
        }
        String value = option.getValue();
        if (value.equals((String) this.filterParams.get("sort"))) {
            return;
        }
        this.filterParams.put("sort", value);
        reloadProducts();
    }

    /**
     * setupProductList runs 500 ms after resume on the main handler. On a resume with no newly
     * inflated view, needsLayout is false and the posted call changes nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.createMainHandler().postDelayed(() -> setupProductList(), 500);
    }

}
