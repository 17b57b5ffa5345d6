/*
 * Loads one product for the ProductDetailRequest stored in the arguments and shows it in a grid,
 * then routes the grid's and dialogs' callbacks to the host activity, the wishlist base class, the
 * cart API and push-request APIs. The data path is onResume → loadProduct → handleProductData,
 * which fills the product fields and then fetches the item list for the variation ids. Next comes
 * loadProductDetail, which sets the title, tracks the view and checks for reviews, and finally a
 * delayed setupGridLayout builds the adapter from those fields. Recommendation and staff lists
 * arrive later and are either handed to the adapter or kept in the fields for it.
 * clearProductState and pendingLayout decide whether a resume reloads data or only rebuilds the
 * grid.
 */
package app.fragment2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bazaarvoice.bvandroidsdk.BVConversationsClient;
import com.bazaarvoice.bvandroidsdk.BVSDK;
import com.bazaarvoice.bvandroidsdk.ReviewsRequest;
import com.dranolix.app.msrc.MainActivity;
import com.dranolix.app.msrc.ProductDetailFullIScreenMovieActivity;
import com.dranolix.app.msrc.ShopStockActivity;
import com.dranolix.app.msrc.ShopStockPauseAlertActivity;
import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.TabIndicator;

import app.api.CartApi;
import app.api.RecommendApi;
import app.api.RecommendApi.PageSpec;
import app.api.ShopApi;
import app.cart.dialog.CartItemDialog;
import app.cart.dialog.CouponDialog;
import app.cart.dialog.ProductDialog;
import app.catalog.Product;
import app.catalog.ItemList;
import app.common.AppUtils;
import app.common.JsonUtils;
import app.common.Logger;
import app.common.ProductInfoFormatter;
import app.common.StockStatus;
import app.config.ApiEndpoints;
import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.device.DeepLinkHolder;
import app.device.FlagStore;
import app.product.CouponCampaignResponse;
import app.product.Category;
import app.product.ColorVariant;
import app.product.MovieSize;
import app.product.PageLink;
import app.product.Product2;
import app.product.ProductImage;
import app.product.ProductInfo;
import app.product.ProductSummary;
import app.product.ProductVariant;
import app.product.ShopStock;
import app.product.SkuItem;
import app.product.SkuStatusResult;
import app.product.detail.ProductDetailAdapter;
import app.product.detail.ProductDetailViewHolder;

import app.event.PrecheckEvent;
import app.event.CouponRequestEvent;
import app.event.UrlEvent;

import util.StringChecks;

import detail.LoadResult;

import request.IdSearchRequest;
import request.JanSearchRequest;
import request.ProductDetailRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product detail screen. It loads one product from a ProductDetailRequest and shows it in a
 * two-column grid. Recommendation and staff lists are fetched only after the list first comes to rest.
 */
public class ProductDetailFragment extends ProductWishlistBase implements ProductDetailAdapter.ProductDetailListener, ProductDialog.FavoriteListener, CartItemDialog.CartListener, CouponDialog.UrlNavigator {

    /**
     * The host activity must implement this; onAttach throws otherwise. The fragment forwards
     * reviews, the fetched item list, full-screen images and guide links to it instead of handling
     * them itself.
     */
    public interface OnProductDetailInteractionListener {
        void openReviews(String id);

        void openOrderHistoryDetail(Product2 product, List items);

        void openFullScreenImages(ArrayList imageUrls, ArrayList modelHeightAndSizes, int index);

        void openGuide(String url);
    }

    /**
     * Receives items from fetchItemsByCodes via deliverResult, which calls it only for a
     * successful, non-null result, so implementations never see a failure.
     */
    private interface ItemsCallback {
        void onItemsLoaded(List items);
    }

    private OnProductDetailInteractionListener interactionListener;
    private RecyclerView recyclerView;
    private TabIndicator tabIndicator;
    private GridLayoutManager gridLayoutManager;
    private ConstraintLayout infoLayout;
    private ImageButton staffButton;
    private ImageButton reviewsButton;
    private ProductDetailAdapter adapter;
    /**
     * Set by onCreateView and cleared at the end of setupGridLayout, so the layout manager and
     * adapter are built once per created view and later posted setups return early.
     */
    private boolean pendingLayout = false;
    /**
     * Mirrors the bottom bar state last set by this fragment, so the scroll handler only calls
     * setBottomBarVisible on a real change.
     */
    private boolean headerVisible = true;

    private String productId;
    /**
     * Null means recommendations were never requested. It becomes "" while the request runs and
     * then takes the response's rqid, which click reporting in onSimilarItemClick needs.
     */
    private String requestId;
    private String staffRequestId;
    private String similarRequestId;
    /**
     * These lists are given to the adapter constructor; clearProductState resets them to empty
     * lists, not null.
     */
    private List pendingItems;
    private List recommendedItems;
    private List similarImages;
    private List staffProducts;

    private Product2 product;
    private SkuStatusResult productInfo;
    private Boolean isSale;
    private Boolean holdRequestEnabled;
    private Integer maxQuantity;

    private ProductDetailRequest searchRequest;
    private ActivityResultLauncher shopStockLauncher;
    private ActivityResultLauncher movieLauncher;
    /**
     * Code handed back with the loaded product; onFavoriteStateChanged consumes it once and nulls
     * it.
     */
    private String pendingCode;

    /**
     * Only when both parameters are non-null does onReserveNotifyClick open the pause-alert screen
     * instead of the shop stock screen.
     */
    private String pauseParam;
    private String resumeParam;
    /**
     * Captured in onPause and restored by setupGridLayout, so a rebuilt grid reopens at the same
     * item and pixel offset.
     */
    private int savedPosition = 0;
    private int savedOffset = 0;

    /**
     * These static accessors give ProductSpanSizeLookup and ReviewsDisplayCallback, separate
     * classes in this package, access to private state and to fadeInInfo.
     */
    static ProductDetailAdapter getAdapter(ProductDetailFragment fragment) {
        return fragment.adapter;
    }

    static OnProductDetailInteractionListener getListener(ProductDetailFragment fragment) {
        return fragment.interactionListener;
    }

    static ImageButton getReviewsButton(ProductDetailFragment fragment) {
        return fragment.reviewsButton;
    }

    static void fadeInInfoLayout(ProductDetailFragment fragment) {
        fragment.fadeInInfo();
    }

    /**
     * Fails fast with a RuntimeException, so every later use of interactionListener can assume a
     * non-null host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnProductDetailInteractionListener) {
            this.interactionListener = (OnProductDetailInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProductDetailInteractionListener");
        }
    }

    /**
     * The request travels in the arguments bundle under "search_request", so it survives
     * re-creation and onCreate reads it back with the same key.
     */
    public static ProductDetailFragment newInstance(ProductDetailRequest request) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("search_request", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.searchRequest = (ProductDetailRequest) args.getSerializable("search_request");
        }

        // Both launchers are registered in onCreate because the AndroidX result API requires
        // registration before the fragment is started.
        this.shopStockLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), 
                this::handleShopStockResult
        );

        // Results of the movie screen are ignored; the launcher only starts it.
        this.movieLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), 
                result -> {}
        );
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.CENTER_IMAGE_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // The title stays empty until loadProductDetail sets it to the product name.
        listener.setPageTitle(getPageType(), "");

        tabIndicator = (TabIndicator) findActivityView(ResourceIds.tabIndicator);
        tabIndicator.setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(LayoutRes.productDetailFragment, container, false);

        recyclerView = rootView.findViewById(ResourceIds.detailList);
        // The listener removes itself on the first layout pass, so the scroll listener below is
        // added once per view, after tabIndicator has been measured and its height can serve as
        // the threshold.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    private int threshold;
                    private int offset;

                    {
                        this.offset = 0;
                        // Read once when the scroll listener is created; if the indicator then
                        // measures 0, the threshold/8 checks react to any movement.
                        this.threshold = tabIndicator.getHeight();
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        int visibleItems = recyclerView.getChildCount();
                        int totalItems = gridLayoutManager.getItemCount();
                        int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                        // dy is negated, so scrolling toward the end makes offset negative. With a
                        // 160 px indicator the limit is 20 px, and 25 px of travel toward the end
                        // gives -25, which hides the bar.
                        updateScrollOffset(firstVisible, visibleItems, totalItems, -dy);
                        super.onScrolled(recyclerView, dx, dy);
                    }

                    // Shows or hides the bottom bar once the scroll distance passes an eighth of the tab height
                    private void updateScrollOffset(int firstVisible, int visibleItems, int totalItems, int dy) {
                        // A change of direction drops the distance gathered so far, so only
                        // continuous movement one way counts toward the limit.
                        if ((offset > 0 && dy < 0) || (offset < 0 && dy > 0)) {
                            offset = 0;
                        }
                        offset += dy;
                        // A scroll that exactly cancels the gathered distance leaves offset at 0
                        // and changes nothing, including the end-of-list check.
                        if (offset == 0) return;
                        if (offset > threshold / 8) {
                            if (!headerVisible) {
                                listener.setBottomBarVisible(true);
                                headerVisible = true;
                            }
                            offset = 0;
                        } else if (offset < -threshold / 8) {
                            if (headerVisible) {
                                listener.setBottomBarVisible(false);
                                headerVisible = false;
                            }
                            offset = 0;
                        }
                        // At the end of the list the bar is forced visible. For example, 30 items
                        // with 6 children on screen are at the end when the first visible position
                        // is 24.
                        if (totalItems - visibleItems == firstVisible) {
                            if (!headerVisible) {
                                listener.setBottomBarVisible(true);
                                headerVisible = true;
                            }
                            offset = 0;
                        }
                    }
                });
            }
        });

        // The info layout and both buttons start hidden; fadeInInfo and the review and item-list
        // results reveal them.
        infoLayout = rootView.findViewById(ResourceIds.infoLayout);
        infoLayout.setVisibility(View.GONE);

        staffButton = rootView.findViewById(ResourceIds.staffButton);
        staffButton.setVisibility(View.GONE);

        reviewsButton = rootView.findViewById(ResourceIds.reviewsButton);
        reviewsButton.setVisibility(View.GONE);

        // Marks the new view as needing a grid setup, including after the view is re-created for
        // an already loaded product.
        pendingLayout = true;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // tabIndicator is null only before onCreateView has run. The bar is shown again and the
        // flag reset, so the next screen never inherits a bar hidden by scrolling.
        if (tabIndicator != null) {
            tabIndicator.clearAnimation();
            // A bar hidden by scrolling is shown again, so it matches the flag.
            if (!headerVisible) {
                listener.setBottomBarVisible(true);
            }
            headerVisible = true;
        }
        // Nothing is saved until setupGridLayout has made the layout manager.
        if (gridLayoutManager == null) return;
        savedPosition = gridLayoutManager.findFirstVisibleItemPosition();
        View firstChild = gridLayoutManager.getChildAt(0);
        if (firstChild != null) {
            // Subtracting the top padding matches what scrollToPositionWithOffset expects. For
            // example, a child whose top is at 40 px with 16 px padding restores with offset 24.
            savedOffset = firstChild.getTop() - gridLayoutManager.getPaddingTop();
        } else {
            savedOffset = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // product is null before the first load and after clearProductState. Otherwise only a grid
        // rebuild is posted, which does nothing unless a new view set pendingLayout.
        if (product == null) {
            showSpinner();
            // Success continues to loadProductDetail; the failure Runnable only hides the spinner,
            // and it runs from the error dialog's confirm button.
            loadProduct(searchRequest, this::loadProductDetail, this::hideSpinner);
        } else {
            postSetupGrid();
        }
    }

    private void postSetupGrid() {
        // The setup runs 500 ms later on the main thread, and setupGridLayout rechecks
        // pendingLayout and the context because the fragment may have changed by then.
        AppUtils.createMainHandler().postDelayed(() -> {
            setupGridLayout();
        }, 500);
    }

    private void setupGridLayout() {
        // This guard makes repeated posts, from onResume and loadProductDetail, build the grid
        // only once per view.
        if (!pendingLayout) return;
        Context context = getContext();
        if (context == null) return;

        // The span lookup reaches the adapter through getAdapter at layout time, which happens
        // after the adapter is assigned below.
        this.gridLayoutManager = new GridLayoutManager(context, 2);
        this.gridLayoutManager.setSpanSizeLookup(new ProductSpanSizeLookup(this));
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is built from whatever the fields hold now. Recommendation or staff lists
        // that arrive later go in through addStaffItems and addRecommendItems instead.
        this.adapter = new ProductDetailAdapter(
                context,
                this,
                product,
                productInfo,
                isSale,
                holdRequestEnabled,
                maxQuantity,
                recommendedItems,
                pendingItems,
                staffProducts,
                similarImages
        );
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setItemViewCacheSize(20);
        gridLayoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);

        // Every non-empty variation id of every color and size is gathered for one batch wishlist
        // check. When there are no ids, no check is made.
        List codes = new ArrayList<>();
        List variations = product.getVariations();
        if (variations != null) {
            for (ColorVariant colorVariant : (List<ColorVariant>) variations) {
                List sizes = colorVariant.getSizes();
                if (sizes == null) continue;

                for (ProductVariant sizeVariant : (List<ProductVariant>) sizes) {
                    String variationId = sizeVariant.getVariationId();
                    if (variationId != null && !variationId.isEmpty()) {
                        codes.add(variationId);
                    }
                }
            }
            if (!codes.isEmpty()) {
                // On success only the header holder's flag is refreshed; failures are ignored
                // through the no-op.
                checkWishlistBatch(codes, this::updateFirstViewHolder, ProductDetailFragment::nothing);
            }
        }
        // Cleared even when the product has no variations, so a later post never rebuilds this
        // view.
        pendingLayout = false;
    }

    /**
     * Refreshes the header flag after any dialog this fragment listens to closes, since the dialog
     * may have changed the wishlist.
     */
    @Override
    public void onDismiss(DialogInterface anInterface) {
        updateFirstViewHolder();
    }

    @Override
    public void addFavorite(String productId, String variationId, Runnable onSuccess, Runnable onFailure) {
        addToWishlist(productId, variationId, onSuccess, onFailure);
    }

    @Override
    public void removeFavorite(String productId, String variationId, Runnable onSuccess, Runnable onFailure) {
        removeFromWishlist(productId, variationId, onSuccess, onFailure);
    }

    /**
     * Position 0 holds the product header. Its flag shows whether FlagStore has an entry prefixed
     * with the product id. Other holder types and an unloaded product are skipped.
     */
    private void updateFirstViewHolder() {
        if (recyclerView == null) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder instanceof ProductDetailViewHolder) {
            ProductDetailViewHolder viewHolder = (ProductDetailViewHolder) holder;
            if (product == null) return;
            viewHolder.setFlagVisible(FlagStore.getInstance().hasPrefix(product.getProductId()));
        }
    }

    /**
     * No-op failure callback for the batch wishlist check.
     */
    private static void nothing() {
    }

    /**
     * Product state is cleared first, so a failed load leaves no stale product for onResume or the
     * grid. ID and JAN requests call different endpoints; any other request type shows the
     * not-found dialog without a network call.
     */
    private void loadProduct(ProductDetailRequest request, Runnable onSuccess, Runnable onFailure) {
        clearProductState();
        ShopApi.ProductDetailCallback callback = new ShopApi.ProductDetailCallback() {
            @Override
            public void onSuccess(LoadResult result) {
                handleProductData(result, onSuccess, onFailure);
            }

            @Override
            public void onFailure() {
                String title;
                String message;
                // A JAN (barcode) request gets its own title and message on failure; other
                // requests use the not-found string resource.
                if (request instanceof JanSearchRequest) {
                    title = "バーコード検索で商品が見つかりませんでした。";
                    message = "Sample Store では現在取り扱いがないため、他のバーコードで検索をお試しください。";
                } else {
                    message = getStringResource(StringRes.productNotFound);
                    title = "Sample Store";
                }
                showDialog(title, message, onFailure);
            }
        };
        // Each branch ends in either callback or the dialog, so onSuccess or onFailure eventually
        // runs on every path.
        if (request instanceof IdSearchRequest) {
            ShopApi.getProductDetailById(((IdSearchRequest) request).getProductId(), true, callback);
        } else if (request instanceof JanSearchRequest) {
            ShopApi.getProductDetailByJan(((JanSearchRequest) request).getJanCode(), callback);
        } else {
            showDialog("Sample Store", getStringResource(StringRes.productNotFound), onFailure);
        }
    }

    /**
     * Runs as loadProduct's success Runnable; a product that was cleared meanwhile stops here with
     * the spinner already hidden.
     */
    private void loadProductDetail() {
        hideSpinner();
        if (product == null) return;

        if (this.listener != null) {
            this.listener.setPageTitle(getPageType(), product.getProductName());
        }

        trackProductView();
        // Removing before adding keeps the field listener from being registered twice on a reload;
        // it is added only while recommendations have not yet been requested.
        recyclerView.removeOnScrollListener(scrollListener);
        if (requestId == null) {
            recyclerView.addOnScrollListener(scrollListener);
        }

        // The review code is the first SKU's variation id plus "01"; for example, "12345" becomes
        // "1234501". With no SKUs there is no code and no review request.
        String reviewProductCode = null;
        if (productInfo != null) {
            List skus = productInfo.getSkus();
            if (skus != null && !skus.isEmpty()) {
                String variationId = ((SkuItem) skus.get(0)).getVariationId();
                reviewProductCode = variationId + "01";
            }
        }

        reviewsButton.setVisibility(View.GONE);
        // The request asks for one review at offset 0, only to learn whether any exist;
        // ReviewsDisplayCallback then shows the button and fades in the info layout.
        if (StringChecks.isValid(reviewProductCode)) {
            BVConversationsClient client = new BVConversationsClient.Builder(BVSDK.getInstance()).build();
            client.prepareCall(new ReviewsRequest.Builder(reviewProductCode, 1, 0).build())
                    .loadAsync(new ReviewsDisplayCallback(this, reviewProductCode));
        } else {
            // Without a code the info layout fades in here, because no callback will do it.
            fadeInInfo();
        }

        postSetupGrid();
    }

    /**
     * The label joins the id with its first "M" removed, then the brand and name where present,
     * using underscores: "M123", brand "B" and name "N" give "123_B_N". Locale.US keeps the
     * formatting independent of the device locale.
     */
    private void trackProductView() {
        StringBuilder builder = new StringBuilder();
        // replaceFirst removes the first "M" wherever it appears, while itemId below drops the
        // first character; for an id such as "M123" both give "123".
        String productId = product.getProductId().replaceFirst("M", "");
        String productName = product.getProductName();
        String brandName = product.getBrandName();
        Locale locale = Locale.US;

        builder.append(String.format(locale, "%s", productId));
        if (brandName != null && !brandName.isEmpty()) {
            builder.append(String.format(locale, "_%s", brandName));
        }
        if (productName != null && !productName.isEmpty()) {
            builder.append(String.format(locale, "_%s", productName));
        }

        // The same label feeds the page name, the custom event name and its path, so the three
        // stay consistent.
        String pageName = String.format(locale, "商品:%s", builder.toString());
        openUrl(pageName);
        sendCustomEvent(String.format(locale, "item_detail_%s", builder.toString()),
                pageName, String.format(locale, "/ap/item/i/m/%s", productId));

        // Optional fields (price, image, categories) are put only when present; the price comes
        // from the first SKU.
        Map data = new HashMap<>();
        String itemId = product.getProductId().substring(1);
        data.put("item_id", itemId);
        data.put("name", product.getProductName());

        List skus = productInfo.getSkus();
        if (skus != null && skus.size() > 0) {
            data.put("price", ((SkuItem) skus.get(0)).getDisplayPrice());
        }

        String baseUrl = ApiEndpoints.urlWebStore;
        data.put("item_url", String.format(locale, "%s/ap/item/i/m/%s", baseUrl, itemId));

        ProductImage mainImage = product.getMainImage();
        if (mainImage != null) {
            data.put("item_image_url", mainImage.getImageUrl());
        }

        Category category1 = product.getCategory();
        if (category1 != null) {
            data.put("category1", category1.getId());
        }

        Category category2 = product.getCategoryChild();
        if (category2 != null) {
            data.put("category2", category2.getId());
        }

        data.put("brand", product.getBrandId());
        trackScreen("_view_item", data);

        // Double-brace initialization creates an anonymous HashMap subclass holding a reference to
        // this fragment.
        trackEvent("af_content_view", new HashMap() {{
            put("af_content_type", "product");
            put("af_content_id", product.getProductId());
        }});
    }

    /**
     * Runs on the ShopApi success path. A result without SKUs is treated as a failure and stores
     * nothing, so product stays null.
     */
    private void handleProductData(LoadResult result, Runnable onSuccess, Runnable onFailure) {
        List skus = result.getSkuStatus().getSkus();
        // An empty SKU list shows the load-failed dialog, whose confirm runs onFailure.
        if (skus == null || skus.isEmpty()) {
            showDialog("Sample Store", getStringResource(StringRes.productLoadFailed), onFailure);
            return;
        }

        // All loaded fields are set together before any further request, so later steps read one
        // consistent result.
        this.product = result.getProduct();
        this.productInfo = result.getSkuStatus();
        this.isSale = result.isSale();
        this.holdRequestEnabled = result.isHoldRequestEnabled();
        this.maxQuantity = result.getMaxQuantity();
        this.pendingCode = result.getPendingCode();
        this.pauseParam = result.getPauseParam();
        this.resumeParam = result.getResumeParam();

        this.productId = product.getAmsProductId();
        // The inherited highlighted flag takes the product's first-item flag, which also selects
        // the RCO or RCW page spec for recommendations.
        this.highlighted = product.isFirstItemFlagged();

        // When there are variation ids, onSuccess waits until that item list has arrived;
        // otherwise it runs at once.
        List variationIds = productInfo.getVariationIds();
        if (variationIds != null && !variationIds.isEmpty()) {
            ShopApi.getProductOrderHistoryList(variationIds, (success, items) -> onItemsFetched(onSuccess, success, items));
        } else {
            onSuccess.run();
        }
    }

    /**
     * A failed fetch shows an alert but still runs onSuccess, so the page loads without that list.
     */
    private void onItemsFetched(Runnable onSuccess, Boolean success, List items) {
        // success is a Boolean and is unboxed here, so a null value would throw.
        if (!success) {
            createAlertDialog("Sample Store", "以前購入したアイテムの情報の取得に失敗しました。");
            onSuccess.run();
            return;
        }

        // The staff button appears only when the registry is ready and the list is non-empty;
        // otherwise its click listener is removed as well.
        this.recommendedItems = items;
        if (BrandRegistry.getInstance().getReady() && this.recommendedItems.size() > 0) {
            this.staffButton.setVisibility(View.VISIBLE);
            this.staffButton.setOnClickListener(this::onStaffButtonClick);
        } else {
            this.staffButton.setVisibility(View.GONE);
            this.staffButton.setOnClickListener(null);
        }

        // An empty list is stored as null, so the adapter and onStaffButtonClick receive null
        // rather than an empty list.
        if (this.recommendedItems.isEmpty()) {
            this.recommendedItems = null;
        }
        onSuccess.run();
    }

    /**
     * maxItems is not used; every code found is requested. A null or empty input, or no usable
     * code, makes no request and never calls back.
     */
    private void fetchItemsByCodes(List summaries, Integer maxItems, ItemsCallback callback) {
        if (summaries == null || summaries.isEmpty()) return;
        List codes = new ArrayList<>();
        for (int i = 0; i < summaries.size(); i++) {
            ProductSummary summary = (ProductSummary) summaries.get(i);
            if (summary == null) continue;

            // Entries without a code in their URL are skipped rather than failing the batch.
            String code = summary.getCodeFromUrl();
            if (code == null || code.isEmpty()) continue;

            codes.add(code);
        }

        // Callers are not told when no request is made; the callback simply never runs.
        if (codes.isEmpty()) return;
        ShopApi.getRecommendProductList(codes, (success, items) -> deliverResult(callback, success, items));
    }

    /**
     * Failures and null lists are dropped silently, so callers only see data.
     */
    private static void deliverResult(ItemsCallback callback, Boolean success, List items) {
        if (!success) return;
        if (items == null) return;
        callback.onItemsLoaded(items);
    }

    /**
     * The guard and the "" placeholder set below stop repeated calls from the scroll listener
     * while the first request is still running.
     */
    private void loadSimilarAndStaffItems() {
        if (requestId != null) return;

        // Set before the requests start, so the next idle scroll state does not start them again.
        requestId = "";
        int itemCount = 20;
        // Requests 20 items with RCW, or RCO when the first item is flagged; onSimilarItemClick
        // applies the same rule when reporting clicks.
        PageSpec pageSpec = PageSpec.RCW;
        if (product.isFirstItemFlagged()) {
            pageSpec = PageSpec.RCO;
        }

        RecommendApi.fetchRecommend(productId, null, null, itemCount, pageSpec, new RecommendApi.RecommendCallback() {
            // An empty list is ignored. When the grid is not built yet, the list stays in
            // similarImages for the adapter constructor.
            private void onSimilarLoaded(List items) {
                if (items.isEmpty()) return;
                similarImages = items;
                if (adapter == null) return;
                adapter.addStaffItems(items);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The response's rqid replaces the placeholder and is later sent with similar-item
                // clicks.
                requestId = JsonUtils.optStringOrNull(result, "rqid");
                JSONArray itemsArray = result.optJSONArray("items");
                List parsed = parseItems(itemsArray);
                // parseItems may return null, in which case fetchItemsByCodes makes no request.
                fetchItemsByCodes(parsed, null, this::onSimilarLoaded);
            }

            @Override
            public void onError(String error) {
            }
        });

        // Six staff items are requested independently of the call above; a non-empty result stores
        // its request id for onStaffItemClick's click reporting.
        RecommendApi.fetchStaffRecommend(productId, 6, PageSpec.STAFF_PRODUCT_DETAIL, new RecommendApi.StaffCommentCallback() {
            @Override
            public void onSuccess(ItemList data) {
                List products = data.getItems();
                if (products.isEmpty()) return;
                staffRequestId = data.getRequestId();
                staffProducts = products;
                if (adapter == null) return;
                adapter.addRecommendItems(products);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Each element is expected to be an array, and only its first object is parsed. For example,
     * [[a,b],[],[c]] yields summaries of a and c.
     */
    private List parseItems(JSONArray srtArray) {
        if (srtArray == null) return null;
        List items = new ArrayList<>();
        int length = srtArray.length();
        for (int i = 0; i < length; i++) {
            // Elements that are not arrays, or are empty, are skipped.
            JSONArray subArray = srtArray.optJSONArray(i);
            if (subArray == null) continue;
            if (subArray.length() == 0) continue;
            ProductSummary summary = ProductSummary.fromJson(subArray.optJSONObject(0));
            if (summary != null) {
                items.add(summary);
            }
        }
        // An empty result is returned as null, which fetchItemsByCodes treats as nothing to do.
        if (items.isEmpty()) return null;
        return items;
    }

    /**
     * The layout is made visible at alpha 0 before animating, so it fades in over 300 ms instead
     * of appearing at once.
     */
    private void fadeInInfo() {
        infoLayout.setVisibility(View.VISIBLE);
        infoLayout.setAlpha(0f);
        infoLayout.animate().setDuration(300).alpha(1f).start();
    }

    // ProductDetailAdapter.ProductDetailListener
    @Override
    public void onPageLinkClicked(PageLink link) {
        openBrandNavigationItem(link, null);
    }

    @Override
    public void openProductInfo() {
        // Without a MainActivity nothing happens; otherwise the activity opens sharing for the
        // current product.
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.openSnsShare(product);
    }

    private void onStaffButtonClick(View v) {
        interactionListener.openOrderHistoryDetail(product, recommendedItems);
    }

    @Override
    public void onFavoriteStateChanged(CheckableImageView imageView, CheckableImageView shadowImageView) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        // Only a product that came with a pending code can trigger the prompt.
        if (pendingCode == null || pendingCode.isEmpty()) return;

        String codeToLoad = pendingCode;
        pendingCode = null;
        // The code is cleared before this check, so the prompt is offered at most once per load,
        // and not at all if FlagStore already has it.
        if (FlagStore.getInstance().getFlag(codeToLoad)) return;

        createChoiceDialog("Sample Store", "バーコードで読み込んだ商品をお気に入りアイテムに追加しますか？",
                (dialog, which) -> addToFavorites(codeToLoad, imageView, shadowImageView, activity, dialog, which),
                ProductDetailFragment::dismissDialog);
    }

    @Override
    public void onReserveNotifyClick() {
        Activity activity = getMainActivity();
        if (activity == null) return;

        int enterAnim;
        Intent intent;

        // Both pause and resume parameters select the pause-alert screen; otherwise the shop stock
        // screen gets the product and the hold-request flag.
        if (this.pauseParam != null && this.resumeParam != null) {
            intent = new Intent(activity, ShopStockPauseAlertActivity.class);
            intent.putExtra("pause", this.pauseParam);
            intent.putExtra("resume", this.resumeParam);
            enterAnim = AttrIds.pauseAlertEnterAnim;
        } else {
            intent = new Intent(activity, ShopStockActivity.class);
            intent.putExtra("product", this.product);
            intent.putExtra("shop_hold_request_enabled", this.holdRequestEnabled);
            enterAnim = AttrIds.shopStockEnterAnim;
        }

        // The transition is overridden right after launch, so the chosen enter animation applies
        // to the new activity.
        this.shopStockLauncher.launch(intent);
        activity.overridePendingTransition(enterAnim, AttrIds.exitAnim);
    }

    /**
     * Ignored unless the result is RESULT_OK and carries both the product and the shop stock. When
     * BrandRegistry is not ready, a PrecheckEvent is stored as the deep-link target and the login
     * screen opens.
     */
    private void handleShopStockResult(ActivityResult result) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        // Cancelled results, missing data or a missing product or stock are all ignored without
        // feedback.
        if (result.getResultCode() != Activity.RESULT_OK) return;

        Intent data = result.getData();
        if (data == null) return;

        Product2 product = (Product2) data.getSerializableExtra("product");
        ShopStock shopStock = (ShopStock) data.getSerializableExtra("shop_stock");
        if (product == null || shopStock == null) return;

        // A ready registry shows the hold directly; otherwise the hold is kept as a deep-link
        // target so it can continue after login.
        if (BrandRegistry.getInstance().getReady()) {
            activity.showProductHold(product, shopStock, null);
        } else {
            DeepLinkHolder.getInstance().setTarget(new PrecheckEvent(product, shopStock));
            activity.openLogin(true);
        }
    }

    @Override
    public void onMovieSizeClick(MovieSize movie) {
        Activity activity = getMainActivity();
        if (activity == null) return;

        Intent intent = new Intent(activity, ProductDetailFullIScreenMovieActivity.class);
        intent.putExtra("movie_id", movie.getMovieId());
        intent.putExtra("model_height_and_size", ProductInfoFormatter.formatSpecs(movie.getHeight(), movie.getSize()));

        int enterAnim = AttrIds.movieEnterAnim;
        this.movieLauncher.launch(intent);
        activity.overridePendingTransition(enterAnim, AttrIds.exitAnim);
    }

    private void subscribeRearrival(String productId, String variationId) {
        showSpinner();
        ShopApi.addPushRequest(productId, variationId, List.of("rearrival"), this::onRearrivalResult);
    }

    private void subscribeSaleStart(String productId, String variationId) {
        showSpinner();
        ShopApi.addPushRequest(productId, variationId, List.of("sale_start", "reserve_start"), this::onSaleStartResult);
    }

    private void onRearrivalResult(Boolean success) {
        if (success) {
            createAlertDialog("再入荷通知", "再入荷通知商品に設定しました。");
        } else {
            createAlertDialog("再入荷通知", "再入荷通知の設定に失敗しました。");
        }
        hideSpinner();
    }

    private void onSaleStartResult(Boolean success) {
        if (success) {
            createAlertDialog("販売開始通知", "販売開始通知商品に設定しました。");
        } else {
            createAlertDialog("販売開始通知", "販売開始通知の設定に失敗しました。");
        }
        hideSpinner();
    }

    /**
     * No context means the fragment is detached, so no dialog or request can be made.
     */
    @Override
    public void onAddToCart(String productId, String variationId, StockStatus stockStatus, String slpId, int maxQuantity) {
        if (getContext() == null) return;

        // ARATANA_SELL_CLASS_UNMATCH and NEAR_SALE subscribe to sale-start notices. RESERVE and
        // SALE either subscribe to restock notices (when maxQuantity is 0 or less), prompt login,
        // or add to the cart. Any other status shows the sold-out alert.
        switch (stockStatus) {
            case ARATANA_SELL_CLASS_UNMATCH:
            case NEAR_SALE:
                subscribeSaleStart(productId, variationId);
                break;
            case RESERVE:
            case SALE:
                // A quantity of 0 or less means nothing can be bought, so a restock notice is
                // requested instead.
                if (maxQuantity <= 0) {
                    subscribeRearrival(productId, variationId);
                } else if (!BrandRegistry.getInstance().getReady()) {
                    createChoiceDialog("ログインしてください", "お買い物を続けるにはログインが必要です。ログイン画面へ遷移しますか？",
                            (dialog, which) -> goToLogin(dialog, which),
                            (dialog, which) -> dismissLoginPrompt(dialog, which));
                } else {
                    addToCart(productId, variationId, slpId);
                }
                break;
            default:
                createAlertDialog("完売", "こちらの商品は完売しました。");
                break;
        }
    }

    /**
     * productId and variationId arrive as contentType and contentId, and the success handler
     * reports them under those analytics keys.
     */
    private void addToCart(String contentType, String contentId, String slpId) {
        // While the spinner shows, a previous request is running and the tap is ignored, which
        // prevents duplicate adds.
        if (isSpinnerShowing()) return;

        showSpinner();
        // One unit of the slpId is added. On success the cart opens, and on error a message is
        // shown; both paths hide the spinner.
        CartApi.CartItem cartItem = new CartApi.CartItem(slpId, 1);
        CartApi.addToCart(cartItem, new CartApi.CartCallback() {
            @Override
            public void onSuccess() {
                Map data = new HashMap() {{
                    put("af_content_type", contentType);
                    put("af_content_id", contentId);
                    put("af_quantity", 1);
                }};
                trackEvent("af_add_to_cart", data);
                listener.openCart(true);
                hideSpinner();
            }

            @Override
            public void onError(String message) {
                showCartError(message);
                hideSpinner();
            }
        });
    }

    /**
     * Empty or null server messages fall back to a fixed text; the message is logged before the
     * alert shows.
     */
    private void showCartError(String message) {
        if (TextUtils.isEmpty(message)) {
            message = "商品をカートに追加できませんでした。";
        }
        Logger.verbose(this, message);
        createAlertDialog(null, message);
    }

    /**
     * The confirm button resets the spinner, clears product state, runs the given Runnable, then
     * sets this fragment as current again.
     */
    private void showDialog(String title, String message, Runnable onSuccess) {
        createConfirmDialog(title, message, (dialog, which) -> onLoginResult(onSuccess, dialog, which));
    }

    /**
     * Runs from the confirm button: spinner and state are reset first, then the Runnable runs,
     * then the activity closes this fragment. Without a MainActivity the close is skipped.
     */
    private void onLoginResult(Runnable onSuccess, DialogInterface dialog, int which) {
        resetSpinner();
        clearProductState();
        if (onSuccess != null) {
            onSuccess.run();
        }
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.closeFragment(this);
    }

    /**
     * recommendedItems becomes null, while the other lists become new empty lists, so the adapter
     * never receives null for them.
     */
    private void clearProductState() {
        product = null;
        productInfo = null;
        pendingCode = null;
        recommendedItems = null;
        // A new list replaces the old one rather than clearing it, so an adapter built earlier
        // keeps its own list.
        pendingItems = new ArrayList<>();
        similarImages = new ArrayList<>();
        staffProducts = new ArrayList<>();
    }

    private void goToLogin(DialogInterface dialog, int which) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.openLogin(true);
    }

    private static void dismissLoginPrompt(DialogInterface dialog, int which) {
    }

    @Override
    public void onPageItemsChanged(ArrayList images, ArrayList packages, int field) {
        this.interactionListener.openFullScreenImages(images, packages, field);
    }

    @Override
    public void onOpenSizeList() {
        loadWishlistProduct(product.getProductId());
    }

    @Override
    public void onProductMenuClick() {
        reloadWishlistProduct(product.getProductId());
    }

    /**
     * The pending code is added as the variation of the current product; on success both icons are
     * checked and the favorite animation plays, and failures do nothing.
     */
    private void addToFavorites(String code, CheckableImageView imageView, CheckableImageView shadowImageView, MainActivity activity, DialogInterface dialog, int which) {
        addToWishlist(product.getProductId(), code,
                () -> toggleFavoriteViews(imageView, shadowImageView, activity),
                ProductDetailFragment::doNothing);
    }

    private static void doNothing() {
    }

    private void goToLoginForEvent(DialogInterface dialog, int which) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        // Stores a coupon request as the deep-link target before opening the login screen.
        DeepLinkHolder.getInstance().setTarget(new CouponRequestEvent(product.getProductId(), product.getAmsProductId()));
        activity.openLogin(true);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
    }

    private static void toggleFavoriteViews(CheckableImageView imageView, CheckableImageView shadowImageView, MainActivity activity) {
        imageView.setChecked(true);
        // The compact icon is handed over as null on the first bind, before bindCoupon made it
        // (ProductDetailViewHolder.setFlagVisible skips it the same way).
        if (shadowImageView != null) {
            shadowImageView.setChecked(true);
        }
        activity.startFavAnimation(imageView);
    }

    /**
     * A ready registry opens the coupon dialog as a child fragment; otherwise the login prompt
     * stores a coupon request so it can continue after login.
     */
    @Override
    public void onCouponRequested(CouponCampaignResponse couponCampaign) {
        if (BrandRegistry.getInstance().getReady()) {
            CouponDialog.newInstance(couponCampaign).show(getChildFragmentManager(), "");
        } else {
            createChoiceDialog("ログインしてください", "クーポン取得機能を利用するにはログインが必要です。ログイン画面へ遷移しますか？",
                    (dialog, which) -> goToLoginForEvent(dialog, which),
                    (dialog, which) -> ignoreLoginDialog(dialog, which));
        }
    }

    private static void ignoreLoginDialog(DialogInterface dialog, int which) {
    }

    @Override
    public void onLinkClicked(String link) {
        this.interactionListener.openGuide(link);
    }

    /**
     * Navigation happens even when no click is reported; reporting needs a non-empty
     * staffRequestId.
     */
    @Override
    public void onStaffItemClick(Product item) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        // An empty id is set only if a staff response carried one; null means the staff request
        // never succeeded.
        if (staffRequestId != null && !staffRequestId.isEmpty()) {
            RecommendApi.sendClick(item.getId(), staffRequestId, PageSpec.STAFF_PRODUCT_DETAIL);
        }
        activity.showStaffDetail(item.getShortId());
    }

    @Override
    public void onSelectionChanged(List images, List videos) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showSelectionList(images, videos);
    }

    @Override
    public void onSimilarItemClick(ProductInfo info) {
        // A product with an empty id is ignored, with no navigation and no report.
        String code = info.getProductId();
        if (code.isEmpty()) return;

        MainActivity activity = getMainActivity();
        if (activity == null) return;

        // The "" placeholder set while the request runs is skipped, so only a real rqid is
        // reported.
        if (requestId != null && !requestId.isEmpty()) {
            PageSpec pageSpec = PageSpec.RCW;
            if (product.isFirstItemFlagged()) {
                pageSpec = PageSpec.RCO;
            }
            RecommendApi.sendClick(info.getAmsProductId(), requestId, pageSpec);
        }

        activity.showProductDetailById(code);
    }

    @Override
    public void onSimilarImageClick(ProductInfo info) {
        String code = info.getProductId();
        if (code.isEmpty()) return;

        MainActivity activity = getMainActivity();
        if (activity == null) return;

        // Clicks are reported under SIMILAR_IMAGES only when similarRequestId is non-empty.
        if (similarRequestId != null && !similarRequestId.isEmpty()) {
            PageSpec pageSpec = PageSpec.SIMILAR_IMAGES;
            RecommendApi.sendClick(info.getAmsProductId(), similarRequestId, pageSpec);
        }

        activity.showProductDetailById(code);
    }

    @Override
    public void onProductSelected(String productId) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showProductDetailById(productId);
    }

    @Override
    public void onItemChecked(String batchId, String itemId, Runnable onSuccess, Runnable onFailure) {
        addToWishlist(batchId, itemId, onSuccess, onFailure);
    }

    @Override
    public void onItemUnchecked(String batchId, String itemId, Runnable onSuccess, Runnable onFailure) {
        removeFromWishlist(batchId, itemId, onSuccess, onFailure);
    }

    @Override
    public void onTextChanged(String store) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;
        activity.showCoordinateDetail(store, true);
    }

    @Override
    public boolean isBackEnabled() {
        return super.isBackEnabled();
    }

    @Override
    public void navigateTo(String url) {
        dispatchEvent(new UrlEvent(url));
    }

    /**
     * Starts the recommendation requests at the first idle scroll state after loadProductDetail
     * attached it; once requestId is set, later idle states do nothing.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The null check repeats loadSimilarAndStaffItems' own guard, so later idle states
            // skip the call entirely.
            if (requestId == null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                loadSimilarAndStaffItems();
            }
        }
    };
}
