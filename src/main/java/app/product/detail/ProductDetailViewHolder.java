/*
 * Binds one product detail row from a ProductDetailContent and forwards every user action to the
 * ProductDetailListener given at construction. bind orders media into pager pages (movies, main
 * image, detail images, color variants) and builds parallel URL and caption lists from the image
 * pages. It then fills status messages, availability tags, the page counter, the favorite controls
 * and three lists (variants, SKU images, a thumbnail grid). Last, it runs a coupon lookup through
 * MemberApi, or skips it for a flagged first item, and either way ends in bindCoupon, which fills
 * name, price, labels, badges, the inflated status layout and the link buttons. State carried
 * between binds lives in fields: statusView, the compact favorite views, pageChangeListener and
 * the shared snap helper.
 */
package app.product.detail;

import app.common.DisplayUtil;
import app.common.ProductInfoFormatter;
import app.api.MemberApi;
import app.config.ApiEndpoints;
import app.config.BrandRegistry;
import app.config.ResourceIds;
import app.config.StringIds;
import app.config.StringRes;
import app.gallery.ui.ItemAdapter;
import app.product.AvailabilityInfo;
import app.product.ColorVariant;
import app.product.CouponCampaignResponse;
import app.product.MovieSize;
import app.product.PageLink;
import app.product.Product2;
import app.product.ProductImage;
import app.product.ProductVariant;
import app.product.SkuItem;
import app.product.SkuStatusResult;
import app.product.image.ProductImageAdapter;
import app.product.variant.ProductVariantAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.dranolix.app.msrc.RunwayChannelApp;
import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.ProductDetailViewPager;
import com.dranolix.app.msrc.widget.ProductInfoTabView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The holder is reused across binds, so each bind path clears or replaces what an earlier bind
 * added (tag views, labels, badges, the status view, the page listener) before adding new content.
 */
public class ProductDetailViewHolder extends RecommendViewHolder {
    /**
     * Receives every click and selection forwarded from this holder. It is set once in the
     * constructor and used by every bind.
     */
    private ProductDetailListener listener;

    private ProductDetailViewPager imagePager;
    private TextView primaryMessageText;
    private TextView secondaryMessageText;
    private LinearLayout tagLayout;
    private ImageView previousArrow;
    private ImageView nextArrow;
    private LinearLayout favoriteButton;
    private CheckableImageView favoriteCheck;
    private TextView favoriteEnrollmentText;
    private ConstraintLayout selectionLayout;
    private TextView pageCountText;
    private RecyclerView variantRecycler;
    private ImageView variantPrevArrow;
    private ImageView variantNextArrow;
    private RecyclerView imageRecycler;
    private ImageView imagePrevArrow;
    private ImageView imageNextArrow;
    private RecyclerView itemRecycler;
    private TextView productNameText;
    private TextView productIdText;
    private TextView productPriceText;
    private TextView discountText;
    private ConstraintLayout stockStatusLayout;
    private View stockDividerView;
    private TextView salesStatusText;
    private TextView salesStatusBadge;
    private ConstraintLayout stockInfoLayout;
    private TextView stockInfoBadge;
    private TextView stockInfoText;
    private TextView stockInfoSubText;
    private ConstraintLayout reserveStatusLayout;
    private TextView reserveStatusBadge;
    private TextView reserveStatusText;
    private TextView reserveStatusSubText;
    private TextView sizeGuideButton;
    private LinearLayout labelContainer;
    private LinearLayout badgeContainer;
    private ConstraintLayout variantLayout;
    private ConstraintLayout couponLayout;
    private ConstraintLayout notifyLayout;
    private TextView notifyText;
    private TextView infoButton;
    private TextView reserveShopButton;
    private TextView userGuideButton;
    private TextView secondUserGuideButton;
    private ProductInfoTabView infoTabView;
    private ConstraintLayout favoriteContainer;
    private CheckableImageView favoriteIconCompact;
    private TextView favoriteEnrollmentCompactText;
    /**
     * Status layout inflated by the most recent bindCoupon. It is kept so the next call can remove
     * it from variantLayout before adding the new one, leaving exactly one status view in place.
     */
    private View statusView;
    /**
     * Counter listener added by the last bind. It is removed before a new one is added, so
     * rebinding never leaves several listeners writing to pageCountText.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One snap helper for the whole holder, attached again on every bind.
     * SnapHelper.attachToRecyclerView returns early when given the RecyclerView it is already
     * attached to.
     */
    private final LinearSnapHelper variantSnapHelper = new LinearSnapHelper();

    /**
     * Looks up each child view once, by id, from the row layout. The compact favorite views are
     * not looked up here because they live in the status layout that bindCoupon inflates later. A
     * cast throws ClassCastException if an id names a widget of another type.
     */
    ProductDetailViewHolder(View view, ProductDetailListener itemListener) {
        super(view);
        listener = itemListener;
        imagePager = (ProductDetailViewPager) view.findViewById(ResourceIds.content_container);
        primaryMessageText = (TextView) view.findViewById(ResourceIds.primary_message_text);
        secondaryMessageText = (TextView) view.findViewById(ResourceIds.secondary_message_text);
        tagLayout = (LinearLayout) view.findViewById(ResourceIds.tag_layout);
        previousArrow = (ImageView) view.findViewById(ResourceIds.previous_arrow);
        nextArrow = (ImageView) view.findViewById(ResourceIds.next_arrow);
        favoriteButton = (LinearLayout) view.findViewById(ResourceIds.parameter_prefix);
        favoriteCheck = (CheckableImageView) view.findViewById(ResourceIds.arg_name);
        favoriteEnrollmentText = (TextView) view.findViewById(ResourceIds.favorite_enrollment_text);
        selectionLayout = (ConstraintLayout) view.findViewById(ResourceIds.container_type);
        pageCountText = (TextView) view.findViewById(ResourceIds.page_count_text);
        variantRecycler = (RecyclerView) view.findViewById(ResourceIds.asset);
        variantPrevArrow = (ImageView) view.findViewById(ResourceIds.morphological_structure);
        variantNextArrow = (ImageView) view.findViewById(ResourceIds.variant_next_arrow);
        imageRecycler = (RecyclerView) view.findViewById(ResourceIds.artist);
        imagePrevArrow = (ImageView) view.findViewById(ResourceIds.image_prev_arrow);
        imageNextArrow = (ImageView) view.findViewById(ResourceIds.image_next_arrow);
        itemRecycler = (RecyclerView) view.findViewById(ResourceIds.annotation);
        productNameText = (TextView) view.findViewById(ResourceIds.product_name_text);
        productIdText = (TextView) view.findViewById(ResourceIds.product_id_text);
        productPriceText = (TextView) view.findViewById(ResourceIds.product_price_text);
        discountText = (TextView) view.findViewById(ResourceIds.discount_text);
        stockStatusLayout = (ConstraintLayout) view.findViewById(ResourceIds.stock_status_layout);
        stockDividerView = view.findViewById(ResourceIds.stock_divider_view);
        salesStatusText = (TextView) view.findViewById(ResourceIds.sales_status_text);
        salesStatusBadge = (TextView) view.findViewById(ResourceIds.sales_status_badge);
        stockInfoLayout = (ConstraintLayout) view.findViewById(ResourceIds.stock_info_layout);
        stockInfoBadge = (TextView) view.findViewById(ResourceIds.stock_info_badge);
        stockInfoText = (TextView) view.findViewById(ResourceIds.stock_info_text);
        stockInfoSubText = (TextView) view.findViewById(ResourceIds.stock_info_sub_text);
        reserveStatusLayout = (ConstraintLayout) view.findViewById(ResourceIds.reserve_status_layout);
        reserveStatusBadge = (TextView) view.findViewById(ResourceIds.reserve_status_badge);
        reserveStatusText = (TextView) view.findViewById(ResourceIds.reserve_status_text);
        reserveStatusSubText = (TextView) view.findViewById(ResourceIds.reserve_status_sub_text);
        sizeGuideButton = (TextView) view.findViewById(ResourceIds.size_guide_button);
        labelContainer = (LinearLayout) view.findViewById(ResourceIds.rel_tag);
        badgeContainer = (LinearLayout) view.findViewById(ResourceIds.proc_inclination);
        variantLayout = (ConstraintLayout) view.findViewById(ResourceIds.product_item);
        couponLayout = (ConstraintLayout) view.findViewById(ResourceIds.product_layout);
        notifyLayout = (ConstraintLayout) view.findViewById(ResourceIds.notify_layout);
        notifyText = (TextView) view.findViewById(ResourceIds.notify_text);
        infoButton = (TextView) view.findViewById(ResourceIds.info_button);
        reserveShopButton = (TextView) view.findViewById(ResourceIds.reserve_shop_button);
        userGuideButton = (TextView) view.findViewById(ResourceIds.user_guide_button);
        secondUserGuideButton = (TextView) view.findViewById(ResourceIds.second_user_guide_button);
        infoTabView = view.findViewById(ResourceIds.info_tab_view);
    }

    /**
     * Hands the host the image URL list and caption list that bind built from the pager's
     * BookItems. The tapped view is not needed.
     */
    private void onSelectionClick(ArrayList productImages, ArrayList textList, View view) {
        listener.onSelectionChanged(productImages, textList);
    }

    private void onFavoriteButtonClick(View view) {
        listener.onProductMenuClick();
    }

    /**
     * Called by the variant adapter with a position in pageSize. The page total is that value,
     * plus one if a main image exists, plus the number of detail images. For example, pageSize 2
     * with a main image and 3 detail images gives 6. The same total goes to the listener as the
     * position and to the pager's resetPages.
     */
    private void notifyPagesChanged(ProductImage productImage, List imageList, ArrayList pageList, ArrayList textList, int pageSize) {
        int totalPages = pageSize;
        if (productImage != null) {
            totalPages++;
        }
        if (imageList != null) {
            totalPages += imageList.size();
        }
        listener.onPageItemsChanged(pageList, textList, totalPages);
        imagePager.resetPages(totalPages);
    }

    /**
     * Steps the variant list one item back from the first visible item. At position 0 it does
     * nothing, so the list never scrolls to a negative index.
     */
    private void scrollVariantBackward(LinearLayoutManager manager, View v) {
        int position = manager.findFirstVisibleItemPosition();
        if (position == 0) {
            return;
        }
        variantRecycler.smoothScrollToPosition(position - 1);
    }

    /**
     * Steps the variant list one item past the last visible item. The MAX_VALUE guard keeps
     * position + 1 from overflowing.
     */
    private void scrollVariantForward(LinearLayoutManager manager, View v) {
        int position = manager.findLastVisibleItemPosition();
        if (position == Integer.MAX_VALUE) {
            return;
        }
        variantRecycler.smoothScrollToPosition(position + 1);
    }

    /**
     * Same one-step backward scroll as for variants, applied to the SKU image list. The adapter
     * argument is passed through without being read.
     */
    private void scrollImageBackward(LinearLayoutManager manager, ProductImageAdapter adapter, View v) {
        int position = manager.findFirstVisibleItemPosition();
        if (position == 0) {
            return;
        }
        imageRecycler.smoothScrollToPosition(position - 1);
    }

    /**
     * One-step forward scroll for the SKU image list, with the same overflow guard as
     * scrollVariantForward.
     */
    private void scrollImageForward(LinearLayoutManager manager, ProductImageAdapter adapter, View v) {
        int position = manager.findLastVisibleItemPosition();
        if (position == Integer.MAX_VALUE) {
            return;
        }
        imageRecycler.smoothScrollToPosition(position + 1);
    }

    /**
     * A BookItem tap looks up that item's index in the full pager list and subtracts the movie
     * count, because buildPagerItems puts movies first. The result indexes productImages and
     * textList. For example, with 2 movies, a tap on pager index 3 reports 1. Any other item is
     * cast to WebItem and its MovieSize is passed on, so the pager may hold only these two kinds.
     */
    private void onPageItemClicked(List pagerItems, Product2 product, ArrayList urls, ArrayList formattedStrings, PagerItem pagerItem) {
        if (pagerItem instanceof BookItem) {
            int index = ((BookItem) pagerItem).findMatchingIndex(pagerItems);
            List movieUrls = product.getMovieInfos();
            int offset = movieUrls != null ? movieUrls.size() : 0;
            listener.onPageItemsChanged(urls, formattedStrings, index - offset);
            return;
        }
        MovieSize movieInfo = ((WebItem) pagerItem).getSource();
        listener.onMovieSizeClick(movieInfo);
    }

    /**
     * Forwards a tap on the variant area, the one set up in bindCoupon, as a request to open the
     * size list.
     */
    private void onOpenSizeClick(View v) {
        listener.onOpenSizeList();
    }

    /**
     * Passes on the coupon response captured when bindCoupon set the listener. It can be null when
     * the coupon row is shown only because BrandRegistry is not ready.
     */
    private void onCouponButtonClick(CouponCampaignResponse response, View v) {
        listener.onCouponRequested(response);
    }

    /**
     * The compact favorite button in the status layout raises the same menu callback as the main
     * favorite button.
     */
    private void onFavoriteContainerClick(View v) {
        listener.onProductMenuClick();
    }

    private void onNotifyClick(View v) {
        listener.onReserveNotifyClick();
    }

    /**
     * Asks the host to open product information. The info button is wired on every bindCoupon.
     */
    private void onInfoClick(View v) {
        listener.openProductInfo();
    }

    /**
     * Opens a fixed popup page through the listener, as the user guide handlers below also do.
     */
    private void onShopReserveClick(View v) {
        listener.onLinkClicked("https://shop.example/cts/shopreserve/?mode=popup");
    }

    private void onUserGuideClick(View v) {
        listener.onLinkClicked("https://shop.example/support/userguide/02.html?mode=popup");
    }

    private void onUserGuideSecondClick(View v) {
        listener.onLinkClicked("https://shop.example/support/userguide/06.html?mode=popup");
    }

    /**
     * Builds the size guide address from the ApiEndpoints.urlWebStore base rather than a fixed
     * host.
     */
    private void onSizeGuideClick(View v) {
        listener.onLinkClicked(ApiEndpoints.urlWebStore + "/support/userguide/07.html");
    }

    /**
     * Runs once per bind, after the coupon lookup finishes or straight away for a flagged product.
     * response is non-null only when the lookup parsed and reported at least one campaign. Every
     * view it touches is either set or cleared on both branches, so a reused holder keeps no
     * values from the previous product.
     */
    private void bindCoupon(Context context, ProductDetailContent content, CouponCampaignResponse response) {
        productNameText.setText(content.getProductName());
        productIdText.setText(content.getProductId());
        productPriceText.setText(content.getPriceLabel());

        if (content.hasDiscount()) {
            discountText.setVisibility(View.VISIBLE);
            discountText.setText(content.getDiscountText());
        } else {
            // Clearing the text as well as hiding the view keeps a reused row from holding the
            // previous product's discount.
            discountText.setVisibility(View.GONE);
            discountText.setText(null);
        }

        bindStockInfo(content);
        // Labels are rebuilt from scratch on each call. Without removeAllViews, a rebind would
        // append a second set next to the old one.
        labelContainer.removeAllViews();
        List urls = content.getImageUrls();
        if (urls != null) {
            // Each label is 50 x 12 dp with a 4 dp end margin, and one LayoutParams instance is
            // shared by all of them. Text auto-sizes from 6 to 8 sp in 1 sp steps.
            int width = (int) DisplayUtil.dpToPx(50F, context);
            int height = (int) DisplayUtil.dpToPx(12F, context);
            int margin = (int) DisplayUtil.dpToPx(4F, context);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width, height);
            params.setMarginEnd(margin);
            Iterator iterator = urls.iterator();
            String url;
            while (iterator.hasNext()) {
                url = (String) iterator.next();
                TextView textView = new TextView(context);
                textView.setLayoutParams(params);
                textView.setText(url);
                textView.setTextSize(8F);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(StringIds.LABEL_BACKGROUND);
                textView.setGravity(Gravity.CENTER);
                textView.setAutoSizeTextTypeUniformWithConfiguration(6, 8, 1, TypedValue.COMPLEX_UNIT_SP);
                labelContainer.addView(textView);
            }

        }
        // Badges are added only when the SKUs are not all unmatched. They go in a fixed order
        // (near-sale, reserve, flag), and any factory that returns null is skipped, so zero to
        // three badges may appear.
        Product2 productData = content.getProduct();
        SkuStatusResult priceInfo = content.getPriceInfo();
        List skus = priceInfo.getSkus();
        badgeContainer.removeAllViews();
        if (!productData.isAllUnmatched(skus)) {
            View view = productData.createNearSaleView(context, skus);
            if (view != null) {
                badgeContainer.addView(view);
            }
            view = productData.createReserveView(context, skus);
            if (view != null) {
                badgeContainer.addView(view);
            }
            view = productData.createFlagView(context, skus);
            if (view != null) {
                badgeContainer.addView(view);
            }
        }

        // The status layout resource depends on the SKU state. It is inflated against
        // variantLayout with attachToRoot false, so it gets that parent's layout params. The old
        // statusView is then removed before the new one is added.
        int statusLayoutRes = productData.getStatusTextRes(skus);
        View view = LayoutInflater.from(context).inflate(statusLayoutRes, variantLayout, false);
        if (statusView != null) {
            variantLayout.removeView(statusView);
        }
        statusView = view;
        variantLayout.addView(view);

        // The variant area is clickable only when the product's preview is not suppressed.
        if (!productData.isPreviewSuppressed()) {
            variantLayout.setOnClickListener(v -> onOpenSizeClick(v));
        }

        // The coupon row shows only when the first item is not flagged and either the brand
        // registry is not ready or a campaign response exists. For example, a ready registry with
        // a null response hides it and drops its click listener.
        if (!productData.isFirstItemFlagged() && (!BrandRegistry.getInstance().getReady() || response != null)) {
            couponLayout.setVisibility(View.VISIBLE);
            couponLayout.setOnClickListener(v -> onCouponButtonClick(response, v));
        } else {
            couponLayout.setVisibility(View.GONE);
            couponLayout.setOnClickListener(null);
        }

        // These views are looked up inside the layout just inflated from getStatusTextRes. Every
        // layout that method can return must contain these ids, otherwise setOnClickListener below
        // throws. favoriteIconCompact is null until this point, which is why setFlagVisible checks
        // it.
        favoriteContainer = (ConstraintLayout) view.findViewById(ResourceIds.modifier);
        favoriteIconCompact = (CheckableImageView) view.findViewById(ResourceIds.name_include);
        favoriteEnrollmentCompactText = (TextView) view.findViewById(ResourceIds.favorite_enrollment_compact_text);
        favoriteContainer.setOnClickListener(_view -> {
            onFavoriteContainerClick(_view);
        });

        // Called again here, after bind already called it, because the compact icon from the new
        // status layout exists only from this point on.
        setFlagVisible(content.isFavorite());
        favoriteEnrollmentCompactText.setText(priceInfo.getFavoriteEnrollment());

        boolean hasStock = content.getHasStock();
        boolean hasSale = content.getHasSale();
        // Restock notification needs every one of these: some SKU matched, preview not suppressed,
        // not all SKUs near sale, not all reserved, and first item not flagged.
        boolean canNotify = !productData.isAllUnmatched(skus) && !productData.isPreviewSuppressed() && !productData.isAllNearSale(skus) && !productData.isAllReserved(skus) && !productData.isFirstItemFlagged();

        // The notify row shows only for in-stock content that passes canNotify. Its label switches
        // to the sale text when the content has a sale.
        if (hasStock && canNotify) {
            notifyLayout.setVisibility(View.VISIBLE);
            notifyText.setText(hasSale ? StringRes.notify_label_sale : StringRes.notify_label_default);
            notifyLayout.setOnClickListener(_view -> {
                onNotifyClick(_view);
            });
        } else {
            notifyLayout.setVisibility(View.GONE);
        }

        infoButton.setOnClickListener(_view -> {
            onInfoClick(_view);
        });

        // The reserve-shop button needs an active sale and an unflagged first item. Otherwise it
        // is hidden and keeps whatever listener it had.
        if (!hasSale || productData.isFirstItemFlagged()) {
            reserveShopButton.setVisibility(View.GONE);
        } else {
            reserveShopButton.setVisibility(View.VISIBLE);
            reserveShopButton.setOnClickListener(_view -> {
                onShopReserveClick(_view);
            });
        }

        userGuideButton.setOnClickListener(_view -> {
            onUserGuideClick(_view);
        });

        secondUserGuideButton.setOnClickListener(_view -> {
            onUserGuideSecondClick(_view);
        });

        // The info tab is bound last, with the same content and listener, so its own click
        // handling reaches the same host.
        infoTabView.bindProduct(content, listener);
    }

    /**
     * Reads four point values from the price info. hasBothPoints needs both base values to be
     * positive and drives the divider and both row badges. hasCampaignPoints needs either campaign
     * value to be positive and switches the header text and the sub-lines. For example, pointInt
     * 10, pointRsrvInt 0 and campaignPointRsrvInt 5 hide the divider and badges, show the stock
     * row with its base sub-line, and show the reserve row because its campaign value is positive.
     */
    private void bindStockInfo(ProductDetailContent content) {
        SkuStatusResult skuInfo = content.getPriceInfo();
        int pointInt = skuInfo.getPointInt();
        int pointRsrvInt = skuInfo.getPointRsrvInt();
        int campaignPointInt = skuInfo.getCampaignPointInt();
        int campaignPointRsrvInt = skuInfo.getCampaignPointRsrvInt();

        // When all four values are zero, the block and the size guide button are hidden and
        // nothing else is touched, so the text fields keep their earlier values.
        if (pointInt == 0 && pointRsrvInt == 0 && campaignPointInt == 0 && campaignPointRsrvInt == 0) {
            stockStatusLayout.setVisibility(View.GONE);
            sizeGuideButton.setVisibility(View.GONE);
            return;
        }

        Resources resources = RunwayChannelApp.getAppResources();
        boolean hasBothPoints = (pointInt > 0 && pointRsrvInt > 0);
        boolean hasCampaignPoints = (campaignPointInt > 0 || campaignPointRsrvInt > 0);

        if (hasBothPoints) {
            stockDividerView.setVisibility(View.VISIBLE);
        } else {
            stockDividerView.setVisibility(View.GONE);
        }

        if (hasCampaignPoints) {
            salesStatusText.setText(resources.getString(StringRes.sales_status_campaign));
            salesStatusBadge.setVisibility(View.VISIBLE);
        } else {
            salesStatusText.setText(resources.getString(StringRes.sales_status_default));
            salesStatusBadge.setVisibility(View.GONE);
        }

        // The stock row is shown when either the base or the campaign point value is positive. A
        // negative value counts as absent.
        if (pointInt <= 0 && campaignPointInt <= 0) {
            stockInfoLayout.setVisibility(View.GONE);
        } else {
            if (hasBothPoints) {
                stockInfoBadge.setVisibility(View.VISIBLE);
            } else {
                stockInfoBadge.setVisibility(View.GONE);
            }

            stockInfoText.setText(content.getPrimaryPointsText());
            stockInfoText.setVisibility(View.VISIBLE);

            if (hasCampaignPoints) {
                stockInfoSubText.setText(content.getBasePointsText());
                stockInfoSubText.setVisibility(View.VISIBLE);
            } else {
                stockInfoSubText.setVisibility(View.GONE);
            }

            stockInfoLayout.setVisibility(View.VISIBLE);
        }

        // The reserve row follows the same rule, using the reserve base and reserve campaign
        // values.
        if (pointRsrvInt <= 0 && campaignPointRsrvInt <= 0) {
            reserveStatusLayout.setVisibility(View.GONE);
        } else {
            if (hasBothPoints) {
                reserveStatusBadge.setVisibility(View.VISIBLE);
            } else {
                reserveStatusBadge.setVisibility(View.GONE);
            }

            reserveStatusText.setText(content.getSecondaryPointsText());
            reserveStatusText.setVisibility(View.VISIBLE);

            if (hasCampaignPoints) {
                reserveStatusSubText.setText(content.getPointsText());
                reserveStatusSubText.setVisibility(View.VISIBLE);
            } else {
                reserveStatusSubText.setVisibility(View.GONE);
            }

            reserveStatusLayout.setVisibility(View.VISIBLE);
        }

        // Reached only when at least one point value is nonzero, so the size guide button appears
        // only together with the point rows.
        sizeGuideButton.setVisibility(View.VISIBLE);
        sizeGuideButton.setOnClickListener(_view -> {
            onSizeGuideClick(_view);
        });
    }

    /**
     * Returns null for a missing image or a missing URL. Every caller drops nulls, so the pager
     * never holds an item without an image.
     */
    private BookItem createImageItem(ProductImage image) {
        if (image == null) {
            return null;
        }

        String imageUrl = image.getImageUrl();
        if (imageUrl == null) {
            return null;
        }

        BookItem simple = BookItem.createSimple(imageUrl, image.getModelHeight(), image.getModelWearSize());
        return simple;
    }

    /**
     * Wraps a MovieSize as a WebItem, or returns null for a null entry, which callers skip.
     */
    private WebItem createMovieItem(MovieSize movieSize) {
        if (movieSize == null) {
            return null;
        }

        WebItem web = WebItem.create(movieSize);
        return web;
    }

    /**
     * Fixed order: movies, main image, detail images, then color variants. The index arithmetic in
     * onPageItemClicked and in the grid's onImageClick assumes movies come first. For example, 1
     * movie, a main image, 2 detail images and 3 colors with images give 7 items, and the main
     * image sits at index 1.
     */
    private List buildPagerItems(Product2 productData, SkuStatusResult priceInfo) {
        List pagerItems = new ArrayList<>();
        List movieInfos = productData.getMovieInfos();
        List movieItems = buildMovieItems(movieInfos);
        if (movieItems != null && !movieItems.isEmpty()) {
            pagerItems.addAll(movieItems);
        }

        ProductImage mainImage = productData.getMainImage();
        BookItem bookItem = createImageItem(mainImage);
        if (bookItem != null) {
            pagerItems.add(bookItem);
        }

        List imageItemList = buildImageItems(productData.getDetailImages());
        if (imageItemList != null && !imageItemList.isEmpty()) {
            pagerItems.addAll(imageItemList);
        }

        List colorItemList = buildColorItems(productData.getVariations(), priceInfo.getSkus());
        if (colorItemList != null && !colorItemList.isEmpty()) {
            pagerItems.addAll(colorItemList);
        }

        return pagerItems;
    }

    /**
     * Returns null rather than an empty list for null or empty input. buildPagerItems checks for
     * both.
     */
    private List buildImageItems(List images) {
        if (images == null || images.isEmpty()) {
            return null;
        }

        List itemList = new ArrayList<>();
        Iterator iterator = images.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            ProductImage image = (ProductImage) obj;
            BookItem bookItem = createImageItem(image);
            if (bookItem != null) {
                itemList.add(bookItem);
            }
        }

        return itemList;
    }

    /**
     * Same contract as buildImageItems, but it produces WebItems. Null entries in the movie list
     * are dropped.
     */
    private List buildMovieItems(List movies) {
        if (movies == null || movies.isEmpty()) {
            return null;
        }

        List itemList = new ArrayList<>();
        Iterator iterator = movies.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            MovieSize movieSize = (MovieSize) obj;
            WebItem webItem = createMovieItem(movieSize);
            if (webItem != null) {
                itemList.add(webItem);
            }
        }

        return itemList;
    }

    /**
     * Returns null only for a null list, and an empty list when nothing usable is found. Variants
     * without an image URL are skipped. Each kept variant carries a map from size name to stock
     * label built against the price info's SKUs.
     */
    private List buildColorItems(List variations, List stockInfos) {
        if (variations == null) {
            return null;
        }

        List itemList = new ArrayList<>();
        Iterator iterator = variations.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            ColorVariant colorVariant = (ColorVariant) obj;
            String imageUrl = colorVariant.getImageUrl();
            if (imageUrl == null) {
                continue;
            }
            itemList.add(BookItem.createWithSizes(imageUrl, colorVariant.getModelHeight(), colorVariant.getModelWearSize(), colorVariant.getColorName(), buildSizeDetails(colorVariant.getSizes(), stockInfos)));
        }

        return itemList;
    }

    /**
     * Maps each size name to the stock label of its matching SKU, or to null when none matches. A
     * repeated size name overwrites the earlier entry, so the last variant with that name wins.
     */
    private Map buildSizeDetails(List skuList, List stockInfos) {
        if (skuList == null || skuList.isEmpty()) {
            return null;
        }

        Map detailMap = new ArrayMap<>();
        Iterator iterator = skuList.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            ProductVariant productVariant = (ProductVariant) obj;
            String variantId = productVariant.getVariationId();
            String label = findStockLabel(variantId, stockInfos);
            detailMap.put(productVariant.getSizeName(), label);
        }

        return detailMap;
    }

    /**
     * Linear scan where the first SKU matching the variation id wins. It returns null for a null
     * id, a null list or no match. Together with buildSizeDetails it costs sizes times SKUs
     * comparisons per color.
     */
    private String findStockLabel(String variantId, List skuList) {
        if (variantId == null || skuList == null) {
            return null;
        }

        Iterator iterator = skuList.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            SkuItem skuItem = (SkuItem) obj;
            if (skuItem.matchesVariationId(variantId)) {
                return skuItem.getStockLabel();
            }
        }

        return null;
    }

    /**
     * Ignored while the pager reports a swipe lock. At page 0 it stops rather than wrapping, even
     * though the adapter may loop.
     */
    private void onPrevPageClick(View v) {
        if (imagePager.isSwipeLocked()) {
            return;
        }

        int currentPage = imagePager.getCurrentItem();
        if (currentPage == 0) {
            return;
        }

        imagePager.setCurrentItem(currentPage - 1, true);
    }

    /**
     * Stops at the adapter's last index (getCount() - 1), mirroring the stop at 0 in
     * onPrevPageClick.
     */
    private void onNextPageClick(LoopingPagerAdapter adapter, View v) {
        if (imagePager.isSwipeLocked()) {
            return;
        }

        int currentPage = imagePager.getCurrentItem();
        if (currentPage == adapter.getCount() - 1) {
            return;
        }

        imagePager.setCurrentItem(currentPage + 1, true);
    }

    @Override
    void bind(ProductDetailViewItem viewItem) {
        Context context = itemView.getContext();
        if (context == null) {
            return;
        }

        if (!(viewItem instanceof ProductDetailContent)) {
            return;
        }

        ProductDetailContent content = (ProductDetailContent) viewItem;
        // The expanded flag is cleared before the listener is told, so the notification fires once
        // per expansion. On the first bind the compact icon passed along is still null.
        if (content.isExpanded()) {
            content.setExpanded(Boolean.FALSE);
            listener.onFavoriteStateChanged(favoriteCheck, favoriteIconCompact);
        }

        Product2 productData = content.getProduct();
        SkuStatusResult priceInfo = content.getPriceInfo();
        List skus = priceInfo.getSkus();
        List pagerItems = buildPagerItems(productData, priceInfo);
        // URLs and captions are taken only from BookItems, in pager order, so both lists have the
        // same length. An index into them equals the pager index minus the number of movies, which
        // come first as WebItems.
        ArrayList productImages = new ArrayList<>();
        Iterator iterator = pagerItems.iterator();

        PagerItem pagerItem;
        while (iterator.hasNext()) {
            pagerItem = (PagerItem) iterator.next();
            if (pagerItem instanceof BookItem) {
                BookItem bookItem = (BookItem) pagerItem;
                productImages.add(bookItem.getCoverUrl());
            }
        }

        ArrayList textList = new ArrayList<>();
        iterator = pagerItems.iterator();

        while (iterator.hasNext()) {
            pagerItem = (PagerItem) iterator.next();
            if (pagerItem instanceof BookItem) {
                BookItem bookItem = (BookItem) pagerItem;
                String text = ProductInfoFormatter.formatSpecs(bookItem.getName(), bookItem.getSubtitle());
                textList.add(text);
            }
        }

        // Keep more pages alive off-screen as the number of pager items grows
        int itemCount = pagerItems.size();
        // Worked values: 6 items keep 1, 8 keep 2, 10 keep 3, and 11 or more keep 4. The same
        // limit is handed to LoopingPagerAdapter.
        int pageLimit = 1;
        if (itemCount >= 11) {
            pageLimit = 4;
        } else if (itemCount >= 9) {
            pageLimit = 3;
        } else if (itemCount >= 7) {
            pageLimit = 2;
        }

        imagePager.setOffscreenPageLimit(pageLimit);
        LoopingPagerAdapter pagerAdapter = new LoopingPagerAdapter(pagerItems, pageLimit, item -> onPageItemClicked(pagerItems, productData, productImages, textList, item));
        imagePager.setAdapter(pagerAdapter);

        // An all-unmatched product always shows the fixed primary message. Otherwise a null icon
        // resource hides both lines. The release date appears only when the icon resource equals
        // that same primary message and a date text exists.
        if (productData.isAllUnmatched(skus)) {
            primaryMessageText.setVisibility(View.VISIBLE);
            primaryMessageText.setText(StringRes.primary_status_message);
            secondaryMessageText.setVisibility(View.GONE);
        } else {
            Integer iconRes = content.getIconRes();
            if (iconRes == null) {
                primaryMessageText.setVisibility(View.GONE);
                secondaryMessageText.setVisibility(View.GONE);
            } else {
                primaryMessageText.setVisibility(View.VISIBLE);
                primaryMessageText.setText(iconRes.intValue());
                String releaseDateText = content.getReleaseDateText();
                if (releaseDateText != null && iconRes.intValue() == StringRes.primary_status_message) {
                    secondaryMessageText.setVisibility(View.VISIBLE);
                    secondaryMessageText.setText(releaseDateText);
                } else {
                    secondaryMessageText.setVisibility(View.GONE);
                }
            }
        }

        // Tags are rebuilt on every bind. Each is 120 dp wide with wrap-content height (-2) and a
        // 12 dp bottom margin, and they share one LayoutParams. The background depends on whether
        // that sale has ended.
        tagLayout.removeAllViews();

        List icList = productData.getIcs();
        if (icList != null) {
            int tagWidth = (int) DisplayUtil.dpToPx(120.0F, context);
            int tagMargin = (int) DisplayUtil.dpToPx(12.0F, context);
            int paddingHorizontal = (int) DisplayUtil.dpToPx(8.0F, context);
            int paddingVertical = (int) DisplayUtil.dpToPx(4.0F, context);
            android.widget.LinearLayout.LayoutParams tagParams = new android.widget.LinearLayout.LayoutParams(tagWidth, -2);
            tagParams.setMargins(0, 0, 0, tagMargin);
            iterator = icList.iterator();

            AvailabilityInfo availabilityInfo;
            while (iterator.hasNext()) {
                availabilityInfo = (AvailabilityInfo) iterator.next();
                TextView tagView = new TextView(context);
                tagView.setLayoutParams(tagParams);
                tagView.setText(availabilityInfo.getText());
                tagView.setTextSize(12F);
                tagView.setTextColor(Color.WHITE);
                tagView.setLines(1);
                tagView.setBackgroundResource(availabilityInfo.isSaleEnded() ? StringIds.TAG_BACKGROUND_SALE_ENDED : StringIds.TAG_BACKGROUND);
                tagView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                tagView.setGravity(Gravity.CENTER);
                tagView.setAutoSizeTextTypeUniformWithConfiguration(6, 14, 1, TypedValue.COMPLEX_UNIT_SP);
                tagLayout.addView(tagView);
            }
        }

        // Page arrows appear only with two or more pager items. Each bind sets fresh listeners so
        // they hold the new adapter.
        if (itemCount <= 1) {
            previousArrow.setVisibility(View.GONE);
            nextArrow.setVisibility(View.GONE);
        } else {
            previousArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
            previousArrow.setOnClickListener(v -> {
                onPrevPageClick(v);
            });
            nextArrow.setOnClickListener(v -> {
                onNextPageClick(pagerAdapter, v);
            });
        }

        // The lambda captures this bind's URL and caption lists, so a later rebind replaces them.
        selectionLayout.setOnClickListener(_view -> {
            onSelectionClick(productImages, textList, _view);
        });

        // The counter shows findSourceIndex + 1 over getSourceCount, so source index 0 of 5 reads
        // "1 / 5", and an empty pager reads "0 / 0". Locale.US keeps the digits ASCII whatever the
        // device locale is.
        String pageText = String.format(Locale.US, "%d / %d", pagerAdapter.getCount() == 0 ? 0 : pagerAdapter.findSourceIndex(imagePager.getCurrentItem()) + 1, pagerAdapter.getSourceCount());
        pageCountText.setText(pageText);
        // Dropping the previous listener first keeps a single counter updater per pager.
        // onPageSelected uses the new adapter to map the selected position back to a source index.
        if (pageChangeListener != null) {
            imagePager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                String pageText = String.format(Locale.US, "%d / %d", pagerAdapter.findSourceIndex(position) + 1, pagerAdapter.getSourceCount());
                pageCountText.setText(pageText);
            }
        };
        imagePager.addOnPageChangeListener(pageChangeListener);

        // Bound on every bind together with the favorite state and the enrollment text below.
        favoriteButton.setOnClickListener(_view -> {
            onFavoriteButtonClick(_view);
        });

        // Sets the main check now. The compact icon is updated here only if an earlier bindCoupon
        // created it, and bindCoupon sets it again later.
        setFlagVisible(content.isFavorite());
        favoriteEnrollmentText.setText(priceInfo.getFavoriteEnrollment());

        // Orientation 0 is RecyclerView.HORIZONTAL. A new manager is made per bind because the
        // one-step arrow handlers capture it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(0);
        variantRecycler.setLayoutManager(linearLayoutManager);

        ProductImage productMainImage = productData.getMainImage();
        List variations = productData.getVariations();
        List detailImages = productData.getDetailImages();
        List movieInfos = productData.getMovieInfos();
        // The variant callback reuses this bind's main image, detail images and URL and caption
        // lists when it recomputes the page total in notifyPagesChanged.
        ProductVariantAdapter variantAdapter = new ProductVariantAdapter(context, variations, position -> notifyPagesChanged(productMainImage, detailImages, productImages, textList, position));
        variantRecycler.setAdapter(variantAdapter);
        variantRecycler.setHasFixedSize(true);
        variantRecycler.scrollToPosition(variantAdapter.getInitialPosition());
        variantSnapHelper.attachToRecyclerView(variantRecycler);
        // INVISIBLE keeps the arrows' layout space when at most one real variant exists, so the
        // row does not shift.
        if (variantAdapter.getRealItemCount() <= 1) {
            variantPrevArrow.setVisibility(View.INVISIBLE);
            variantNextArrow.setVisibility(View.INVISIBLE);
        } else {
            variantPrevArrow.setOnClickListener(v -> {
                scrollVariantBackward(linearLayoutManager, v);
            });
            variantNextArrow.setOnClickListener(v -> {
                scrollVariantForward(linearLayoutManager, v);
            });
        }

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(0);
        imageRecycler.setLayoutManager(linearLayoutManager1);
        // The SKU image list gets an adapter only when both variations and SKUs are present.
        // Otherwise it keeps only the new layout manager.
        if (variations != null && skus != null) {
            ProductImageAdapter imageAdapter = new ProductImageAdapter(context, variations, skus);
            imageRecycler.setAdapter(imageAdapter);
            imageRecycler.setHasFixedSize(true);
            imageRecycler.scrollToPosition(imageAdapter.getInitialPosition());
            if (imageAdapter.getRealItemCount() <= 1) {
                imagePrevArrow.setVisibility(View.INVISIBLE);
                imageNextArrow.setVisibility(View.INVISIBLE);
            } else {
                imagePrevArrow.setOnClickListener(v -> {
                    scrollImageBackward(linearLayoutManager1, imageAdapter, v);
                });
                imageNextArrow.setOnClickListener(v -> {
                    scrollImageForward(linearLayoutManager1, imageAdapter, v);
                });
            }
        }

        // The thumbnail grid has 8 spans and gets an adapter only when detail images exist.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 8);
        itemRecycler.setLayoutManager(gridLayoutManager);
        if (detailImages != null) {
            ItemAdapter detailAdapter = new ItemAdapter(context, productMainImage, detailImages, movieInfos, new ItemAdapter.Listener() {
                @Override
                public void onFileClick(int position, MovieSize movieSize) {
                    listener.onMovieSizeClick(movieSize);
                    imagePager.resetPages(position);
                }

                @Override
                public void onImageClick(int position) {
                    int mainOffset = 0;
                    if (movieInfos != null) {
                        mainOffset = movieInfos.size();
                    }

                    listener.onPageItemsChanged(productImages, textList, position - mainOffset);
                    imagePager.resetPages(position);
                }
            });
            itemRecycler.setAdapter(detailAdapter);
            itemRecycler.setHasFixedSize(true);
        }

        // Every outcome ends in bindCoupon. An error, a parse failure, any exception while reading
        // the campaign count, or a count of zero all pass a null response. A flagged first item
        // skips the request and binds straight away.
        if (!productData.isFirstItemFlagged()) {
            MemberApi.listDownCoupons(productData.getProductId(), new MemberApi.ApiCallback() {
                @Override
                public void onError(String error, String errorMessage) {
                    bindCoupon(context, content, null);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        CouponCampaignResponse response1 = CouponCampaignResponse.parse(response);
                        if (response1.getCampaignCount().intValue() > 0) {
                            bindCoupon(context, content, response1);
                        } else {
                            bindCoupon(context, content, null);
                        }

                    } catch (Exception e) {
                        bindCoupon(context, content, null);
                    }
                }
            });
        } else {
            bindCoupon(context, content, null);
        }
    }

    /**
     * Public so the host can change the favorite state after a bind. The compact icon stays null
     * until the first bindCoupon inflates its status layout.
     */
    public void setFlagVisible(boolean isFavorite) {
        favoriteCheck.setChecked(isFavorite);
        if (favoriteIconCompact != null) {
            favoriteIconCompact.setChecked(isFavorite);
        }
    }

    /**
     * Implemented by the host that owns the list. Each tap, selection, link and coupon request
     * from this holder arrives through one of these callbacks.
     */
    public interface ProductDetailListener {
        void onProductMenuClick();

        void onMovieSizeClick(MovieSize movieSize);

        void onProductSelected(String codeText);

        void onReserveNotifyClick();

        void openProductInfo();

        void onSelectionChanged(List images, List captions);

        void onPageLinkClicked(PageLink pageLink);

        void onFavoriteStateChanged(CheckableImageView iconView, CheckableImageView compactIconView);

        void onPageItemsChanged(ArrayList images, ArrayList captions, int position);

        void onCouponRequested(CouponCampaignResponse response);

        void onLinkClicked(String url);

        void onTextChanged(String link);

        void onOpenSizeList();
    }
}
