/*
 * Base class for fragments that handle a product wishlist. It sets or clears the wishlist flag for
 * one variation through the shared FlagStore. It loads product details and builds a color and size
 * model from them, which one of two dialogs then shows. It also sends category-view analytics,
 * skipping repeats. Each async path starts with showSpinner and routes its result through a
 * private helper or callback that ends in hideSpinner. The load paths open a dialog only after a
 * batch FlagStore fetch reports true, and lastCategory is the only state the class keeps between
 * calls.
 */
package app.fragment2;

import app.api.ShopApi;

import app.cart.dialog.CartItemDialog;
import app.cart.dialog.ProductDialog;

import app.config.StringRes;

import app.device.FlagStore;

import app.mypage.PurchaseVerifyFragment;

import app.product.Category;
import app.product.ColorVariant;
import app.product.ItemGroup;
import app.product.Product2;
import app.product.ProductGroup;
import app.product.ProductStock;
import app.product.ProductVariant;
import app.product.SkuItem;
import app.product.SkuStatusResult;

import detail.LoadResult;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProductWishlistBase extends PurchaseVerifyFragment {
    /**
     * Id of the last category sent by trackCategoryView, used to skip a repeat; it is set only
     * after the catalog lookup returns a category with a non-empty name.
     */
    protected String lastCategory;

    /**
     * Every outcome calls hideSpinner first, so each path that began with showSpinner ends with
     * hideSpinner. resetSpinner runs only on the false branch.
     */
    private void runAddResult(Runnable onSuccess, Runnable onFailure, Boolean isInWishlist) {
        hideSpinner();
        if (!isInWishlist) {
            resetSpinner();
            onSuccess.run();
        } else {
            onFailure.run();
        }
    }

    /**
     * Leaves the spinner alone, because the runnables passed from the load paths hide it
     * themselves. The map argument is not read. A null Boolean would throw NullPointerException
     * when unboxed in the test below.
     */
    private static void runBatchResult(Runnable onSuccess, Runnable onFailure, Boolean isInWishlist, Map results) {
        if (!isInWishlist) {
            onSuccess.run();
        } else {
            onFailure.run();
        }
    }

    /**
     * Same flow as runAddResult. Because removeFromWishlist passes its callbacks swapped, the
     * caller's onSuccess runs for a true result, and the caller's onFailure runs after hideSpinner
     * and resetSpinner for a false one.
     */
    private void runRemoveResult(Runnable onSuccess, Runnable onFailure, Boolean isInWishlist) {
        hideSpinner();
        if (!isInWishlist) {
            resetSpinner();
            onSuccess.run();
        } else {
            onFailure.run();
        }
    }

    /**
     * Linear scan that returns the first SKU whose variation id matches. It returns null for a
     * null or empty list or when nothing matches. variationId must be non-null because equals is
     * called on it, which the caller at 168 checks.
     */
    private SkuItem findSkuInfo(List<SkuItem> skus, String variationId) {
        if (skus != null && !skus.isEmpty()) {
            for (SkuItem sku : skus) {
                if (variationId.equals(sku.getVariationId())) {
                    return sku;
                }
            }
        }
        return null;
    }

    /**
     * productId is used only for the analytics event; the flag is stored under variationId.
     */
    public void addToWishlist(String productId, String variationId, Runnable onSuccess, Runnable onFailure) {
        // Anonymous HashMap subclass, filled in its initializer block, that captures productId for
        // the event payload.
        trackEvent("af_add_to_wishlist", new HashMap() {
            {
                put("af_content_type", "product_id");
                put("af_content_id", productId);
            }
        });
        // The spinner shown here is hidden by runAddResult on either outcome.
        showSpinner();
        // The callbacks are passed in swapped order. A false result runs the caller's onFailure
        // after hideSpinner and resetSpinner, and a true result runs the caller's onSuccess.
        FlagStore.getInstance().setFlag(variationId, true, isInWishlist -> runAddResult(onFailure, onSuccess, isInWishlist));
    }

    /**
     * The lambda passes the callbacks swapped into runBatchResult, so a true fetch result runs the
     * caller's onSuccess and a false one runs the caller's onFailure.
     */
    protected void checkWishlistBatch(List<String> variationIds, Runnable onSuccess, Runnable onFailure) {
        FlagStore.getInstance().fetch(variationIds, (depth2, map) -> runBatchResult(onFailure, onSuccess, depth2, map));
    }

    /**
     * Every path, success or error, ends in hideSpinner after this showSpinner.
     */
    protected void loadWishlistProduct(String productId) {
        showSpinner();
        ShopApi.getProductDetailById(productId, false, new ShopApi.ProductDetailCallback() {
            // Runs only when the batch check reports true; it opens the dialog with a null tag on
            // the child fragment manager and then closes the spinner started in
            // loadWishlistProduct.
            private void showCartItemDialog(ItemGroup itemGroup) {
                CartItemDialog.newInstance(itemGroup).show(ProductWishlistBase.this.getChildFragmentManager(), null);
                hideSpinner();
            }
            private void showLoadError() {
                BaseFragment fragment = ProductWishlistBase.this;
                fragment.createAlertDialog(fragment.getStringResource(StringRes.errorTitle), "お気に入り商品の取得に失敗しました。");
                hideSpinner();
            }
            
            @Override
            public void onSuccess(LoadResult result) {
                Product2 response = result.getProduct();
                SkuStatusResult skuResponse = result.getSkuStatus();
                // The stock flags inside itemGroup are read from FlagStore during this conversion,
                // which happens before the batch fetch below.
                ItemGroup itemGroup = convertResponse(response, skuResponse);
                if (itemGroup != null) {
                    // Collects every non-empty variation id from the SKU list, so that a list
                    // holding only null or empty ids counts as empty.
                    List<String> variationsIds = new ArrayList<>();
                    List<SkuItem> skus = skuResponse.getSkus();
                    if (skus != null) {
                        for (SkuItem sku : skus) {
                            String variationId = sku.getVariationId();
                            if (variationId != null && !variationId.isEmpty()) {
                                variationsIds.add(variationId);
                            }
                        }
                        // onFailure here is this callback's own method, so an empty id list shows
                        // the error alert and hides the spinner like a failed request.
                        if (variationsIds.isEmpty()) {
                            onFailure();
                        } else {
                            // Both runnables end in hideSpinner, so the spinner from the start of
                            // loading closes whichever way the batch fetch reports.
                            checkWishlistBatch(variationsIds, () -> showCartItemDialog(itemGroup), () -> showLoadError());
                        }
                    } else {
                        onFailure();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                BaseFragment fragment = ProductWishlistBase.this;
                fragment.createAlertDialog(fragment.getStringResource(StringRes.errorTitle), "お気に入り商品の取得に失敗しました。");
                hideSpinner();
            }
        });
    }

    // Builds the dialog model from the product detail and its SKU status; null when data is missing.
    private ItemGroup convertResponse(Product2 response, SkuStatusResult skuResponse) {
        // A missing product or SKU status, an empty variation list or a null SKU list all return
        // null, and the caller turns null into its error alert.
        if (response != null && skuResponse != null) {
            Category category = response.getCategory();
            // A product with no category yields stocks whose categoryId is null.
            String categoryId = category != null ? category.getId() : null;
            List<ColorVariant> colorVariants = response.getVariations();
            if (colorVariants != null && !colorVariants.isEmpty()) {
                List<SkuItem> skus = skuResponse.getSkus();
                if (skus == null) {
                    return null;
                }
                // One ProductGroup per color. Colors with a null or empty size list are skipped
                // entirely, so the result can hold zero groups yet still be non-null.
                ArrayList<ProductGroup> productGroups = new ArrayList<>();
                for (ColorVariant colorVariant : colorVariants) {
                    List<ProductVariant> productVariants = colorVariant.getSizes();
                    if (productVariants != null && !productVariants.isEmpty()) {
                        ArrayList<ProductStock> productStocks = new ArrayList<>();
                        for (ProductVariant productVariant : productVariants) {
                            String variationId = productVariant.getVariationId();
                            // A size is dropped when its variation id is empty, no SKU matches it,
                            // or the matching SKU has an empty slpId. For example, three sizes
                            // where one has no SKU and one has an empty slpId give a group with
                            // one stock.
                            if (variationId != null && !variationId.isEmpty()) {
                                SkuItem skuItem = findSkuInfo(skus, variationId);
                                if (skuItem == null) {
                                    continue;
                                } else {
                                    String slpId = skuItem.getSlpId();
                                    if (slpId != null && !slpId.isEmpty()) {
                                        String sizeName = productVariant.getSizeName();
                                        // Current wishlist flag for this variation, stored in the
                                        // stock so that the dialog can show it.
                                        boolean flag = FlagStore.getInstance().getFlag(variationId);
                                        ProductStock productStock;
                                        productStock = new ProductStock(variationId, categoryId, sizeName, productVariant.getSaleStatus(skus), productVariant.getReserveStartDate(), productVariant.getSellStartDate(), productVariant.getDeliveryDate(skus), productVariant.getCartLimit(), skuItem.getStockCount(), slpId, flag);
                                        productStocks.add(productStock);
                                    }
                                }
                            }
                        }
                        // A color whose sizes are all dropped still adds a group, with an empty
                        // stock list.
                        String colorName = colorVariant.getColorName();
                        String colorImageUrl = colorVariant.getImageUrl();
                        ProductGroup productGroup = new ProductGroup(colorName, colorImageUrl, productStocks);
                        productGroups.add(productGroup);
                    }
                }
                String productId = response.getProductId();
                String brandName = response.getBrandName();
                String productName = response.getProductName();
                return new ItemGroup(productId, brandName, productName, productGroups);
            }
        }
        return null;
    }

    /**
     * Same load, convert and batch-check flow as loadWishlistProduct, but it hides the tab
     * indicator first and shows ProductDialog instead of CartItemDialog.
     */
    protected void reloadWishlistProduct(final String productId) {
        hideTabIndicator();
        showSpinner();
        ShopApi.getProductDetailById(productId, false, new ShopApi.ProductDetailCallback() {
            private void showProductDialog(ItemGroup set) {
                ProductDialog.newInstance(set).show(ProductWishlistBase.this.getChildFragmentManager(), null);
                ProductWishlistBase.this.hideSpinner();
            }

            private void showLoadError() {
                BaseFragment fragment = ProductWishlistBase.this;
                fragment.createAlertDialog(fragment.getStringResource(StringRes.errorTitle), "お気に入り商品の取得に失敗しました。");
                ProductWishlistBase.this.hideSpinner();
            }

            @Override
            public void onFailure() {
                BaseFragment fragment = ProductWishlistBase.this;
                fragment.createAlertDialog(fragment.getStringResource(StringRes.errorTitle), "お気に入り商品の取得に失敗しました。");
                ProductWishlistBase.this.hideSpinner();
            }

            @Override
            public void onSuccess(LoadResult result) {
                Product2 response = result.getProduct();
                SkuStatusResult skuResponse = result.getSkuStatus();
                ItemGroup itemGroup = convertResponse(response, skuResponse);
                if (itemGroup != null) {
                    List<String> variationsIds = new ArrayList<>();
                    List<SkuItem> skus = skuResponse.getSkus();
                    if (skus != null) {
                        for (SkuItem sku : skus) {
                            String variationId = sku.getVariationId();
                            if (variationId != null && !variationId.isEmpty()) {
                                variationsIds.add(variationId);
                            }
                        }
                        // As in loadWishlistProduct, missing SKUs or ids go to this callback's
                        // onFailure, a false batch result shows the error alert, and only a true
                        // result opens the dialog.
                        if (variationsIds.isEmpty()) {
                            onFailure();
                        } else {
                            checkWishlistBatch(variationsIds, () -> showProductDialog(itemGroup), () -> showLoadError());
                        }
                    } else {
                        onFailure();
                    }
                } else {
                    onFailure();
                }
            }
        });
    }

    /**
     * Unlike addToWishlist, no analytics event is sent, and productId is not read.
     */
    protected void removeFromWishlist(String productId, String variationId, Runnable onSuccess, Runnable onFailure) {
        showSpinner();
        // The callbacks are swapped again, so a true result from setFlag runs the caller's
        // onSuccess after hideSpinner.
        FlagStore.getInstance().setFlag(variationId, false, isInWishlist -> runRemoveResult(onFailure, onSuccess, isInWishlist));
    }

    /**
     * Sends at most one screen event per call. depth is recorded as category_num.
     */
    protected void trackCategoryView(Map<String, String> categoryDataSet, int depth) {
        if (categoryDataSet.containsKey("category") || categoryDataSet.containsKey("sub_category")) {
            // Takes the category value first and uses sub_category only when category is absent or
            // maps to null. If category maps to an empty string, the fallback is skipped and
            // nothing is sent.
            String historyRaw = null;
            if (categoryDataSet.containsKey("category")) {
                historyRaw = categoryDataSet.get("category");
            }
            if (historyRaw == null && categoryDataSet.containsKey("sub_category")) {
                historyRaw = categoryDataSet.get("sub_category");
            }
            if (historyRaw != null && historyRaw.length() > 0) {
                // Repeats are suppressed. With a map of {"category": "123"}, the first call sends
                // the event and sets lastCategory to "123"; a second identical call stops here.
                if (!historyRaw.equals(lastCategory)) {
                    CategoryCatalog.Category category = CategoryCatalog.getInstance().findCategoryOrChildById(historyRaw);
                    if (category != null) {
                        String name = category.name;
                        if (name != null && name.length() > 0) {
                            // lastCategory is updated only when an event is actually sent, so an
                            // id the catalog cannot name is looked up again on the next call.
                            this.lastCategory = historyRaw;
                            Map<String, Object> trackData = new HashMap<>();
                            trackData.put("category_num", depth);
                            trackData.put("category_id", historyRaw);
                            trackData.put("category_name", category.name);
                            // Only the first brand, color and keyword entries are used, and each
                            // is added only when it is non-empty.
                            if (categoryDataSet.containsKey("brands[0]")) {
                                String brandRaw = categoryDataSet.get("brands[0]");
                                if (brandRaw != null && brandRaw.length() > 0) {
                                    trackData.put("brand_name", brandRaw);
                                }
                            }
                            if (categoryDataSet.containsKey("vcbgs[0]")) {
                                String colorRaw = categoryDataSet.get("vcbgs[0]");
                                if (colorRaw != null && colorRaw.length() > 0) {
                                    trackData.put("color_id", colorRaw);
                                }
                            }
                            if (categoryDataSet.containsKey("free_words")) {
                                String keywordRaw = categoryDataSet.get("free_words");
                                if (keywordRaw != null && keywordRaw.length() > 0) {
                                    trackData.put("keyword", keywordRaw);
                                }
                            }
                            trackScreen("_view_category", trackData);
                        }
                    }
                }
            }
        }
    }
}
