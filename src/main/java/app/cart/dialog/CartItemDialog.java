/*
 * Dialog listing one ItemGroup's product groups, each with its stock rows, built in setupViews
 * from the product that BaseProductDialog reads. The parent fragment must implement CartListener.
 * A tap on a row's status area goes through ItemClickListener and handleItemClick to onAddToCart.
 * A tap on the check box asks the listener to confirm or revert the change through two Runnables,
 * and confirming a check also flies an image to the tab bar. Group thumbnails are loaded through
 * ImageCacheManager and applied by ImageLoadCallback, which falls back to a placeholder on error.
 */
package app.cart.dialog;

import app.common.DisplayUtil;

import app.common.StockStatus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranolix.app.msrc.widget.CheckableImageView;

import app.product.ItemGroup;
import app.product.ProductGroup;
import app.product.ProductStock;

import java.util.List;

import app.config.IdRes;
import app.config.ResourceIds;
import app.config.LayoutRes;

/**
 * CartItemDialog shows the stock items of a product group.
 *
 * It inherits from BaseProductDialog and provides:
 * - Product layout and UI components
 * - Add-to-cart button behavior
 * - Interaction callbacks to parent fragment via CartListener
 */
public class CartItemDialog extends BaseProductDialog {
    /**
     * Callbacks to the parent fragment. For onItemChecked and onItemUnchecked the dialog passes,
     * as the first Runnable, the state change to apply and, as the second, the one that restores
     * the previous check state; when and whether either runs is up to the listener.
     */
    public interface CartListener{
        void onDismiss(DialogInterface dialog);
        void onItemChecked(String name, String productId, Runnable onAnimationEnd, Runnable onAnimationStart);
        void onItemUnchecked(String name, String productId, Runnable onAnimationEnd, Runnable onAnimationStart);
        void onAddToCart(String name, String productId, StockStatus saleStatus, String cartLink, int quantityLimit);
    }

    /**
     * Parent fragment as CartListener; toggleCartItem and addItemToCart call it without a null
     * check, so they rely on the dialog being attached.
     */
    private CartListener listener;

    /**
     * Stores the product under "dialog_product", the key BaseProductDialog.onCreate requires; a
     * null product makes onCreate throw.
     */
    public static CartItemDialog newInstance(ItemGroup product) {
        Bundle args = new Bundle();
        args.putSerializable("dialog_product", product);
        CartItemDialog dialog = new CartItemDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The view is filled later by ImageLoadCallback, which posts either the bitmap or the
     * placeholder to the main-thread handler.
     */
    private void loadImage(String url, ImageView view) {
        imageLoader.loadProduct(url, new ImageLoadCallback(this, view));
    }

    /**
     * The parent fragment must exist and implement CartListener, otherwise this throws. listener
     * is cleared in onDetach, which is why onDismiss checks it for null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            throw new RuntimeException("parent fragment is unset");
        }

        if (!(parentFragment instanceof CartListener)) {
            throw new RuntimeException(parentFragment.toString() + " must implement OnCartListener");
        }

        listener = (CartListener) parentFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.dialogCartItem;
    }

    @Override
    protected int getTabIndicatorId() {
        return ResourceIds.dialogTabIndicator;
    }

    @Override
    protected int getProductImageId() {
        return ResourceIds.flyingImage;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        // The 1 dp divider height is truncated to whole pixels by the cast; one LayoutParams
        // object and one colour serve every divider.
        int dividerHeight = (int) DisplayUtil.dpToPx(1, context);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        int dividerColor = Color.parseColor("#cccccc");
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Close Button
        ImageView closeButton = dialog.findViewById(ResourceIds.cartDialogClose);
        // Both the close icon and the root view dismiss the dialog, which in turn reaches
        // onDismiss below.
        closeButton.setOnClickListener(v -> dialog.dismiss());

        // Content Close Button
        View closeTextView = dialog.findViewById(ResourceIds.cartDialogRoot);
        closeTextView.setOnClickListener(v -> dialog.dismiss());

        // Product
        String id = product.getId();
        String name = product.getName();
        String url = product.getUrl();
        // Product Name
        TextView nameTextView = dialog.findViewById(ResourceIds.cartDialogName);
        nameTextView.setText(name);
        // Product URl
        TextView urlTextView = dialog.findViewById(ResourceIds.cartDialogUrl);
        urlTextView.setText(url);
        // Brand List
        List<ProductGroup> brands = product.getItems();
        // Brand Linear Layout Container
        LinearLayout brandLinearLayoutContainer = dialog.findViewById(ResourceIds.cartDialogGroups);

        // A divider is added before a group whenever the container already has a child: three
        // groups in an initially empty container give group, divider, group, divider, group.
        for (ProductGroup brand: brands) {
            if (brandLinearLayoutContainer.getChildCount() > 0) {
                View divider = new View(context);
                divider.setLayoutParams(dividerLayoutParams);
                divider.setBackgroundColor(dividerColor);
                brandLinearLayoutContainer.addView(divider);
            }

            // Brand Linear Layout
            View brandView = layoutInflater.inflate(LayoutRes.itemCartGroup, brandLinearLayoutContainer, false);
            String brandId = brand.getId();
            String brandName = brand.getName();
            TextView brandTextView = brandView.findViewById(ResourceIds.cartGroupName);
            brandTextView.setText(brandId);
            ImageView brandImageView = brandView.findViewById(ResourceIds.cartGroupImage);
            loadThumbnail(brandImageView, brandName);

            // Product List
            List<ProductStock> products = brand.getItems();
            // A group with no stock rows is added as a bare header, and the loop moves on to the
            // next group.
            if (products.isEmpty()) {
                // 空のリストの場合は下記情報を表示しない
                brandLinearLayoutContainer.addView(brandView);
                continue;
            }

            // Product Linear Layout Container
            LinearLayout productLinearLayoutContainer = brandView.findViewById(ResourceIds.cartGroupStocks);
            for (ProductStock entry : products) {
                // Rows without a brand label are skipped entirely, so a group can end up with an
                // empty row container.
                String productName = entry.getBrandLabel();
                if (productName == null) {
                    // 現在は表示しない
                    continue;
                }

                // Inflated with the container as parent for its layout params but not attached; it
                // is added once the row is filled.
                View productView = layoutInflater.inflate(LayoutRes.itemCartStock, productLinearLayoutContainer, false);

                // Product Label
                TextView productTextView = productView.findViewById(ResourceIds.cartStockLabel);
                productTextView.setText(productName);

                // Purchase Limit
                TextView purchaseTexView = productView.findViewById(ResourceIds.cartStockPurchaseLimit);
                purchaseTexView.setText(entry.getPurchaseLimitText());

                TextView reserveTextView = productView.findViewById(ResourceIds.cartStockReserveStart);
                TextView saleTextView = productView.findViewById(ResourceIds.cartStockSaleStart);
                TextView shippingTextView = productView.findViewById(ResourceIds.cartStockShipping);
                // Text Displays
                StockStatus saleType = entry.getSaleStatus();
                // Chooses which date texts show. For ARATANA_SELL_CLASS_UNMATCH and NEAR_SALE, a
                // reserve-start text is shown with any shipping text and the sale text is hidden.
                // Without a reserve-start text, only the sale-start text may show. RESERVE shows
                // only the shipping text, and only when hasStock() is true. Every other status
                // hides all three. A null status makes the switch throw NullPointerException.
                switch (saleType) {
                    case ARATANA_SELL_CLASS_UNMATCH:
                    case NEAR_SALE: {
                        String reserveText = entry.getReserveStartText();
                        if (reserveText == null) {
                            reserveTextView.setVisibility(View.GONE);
                            String saleText = entry.getSaleStartText();
                            if (saleText == null) {
                                saleTextView.setVisibility(View.GONE);
                            } else {
                                saleTextView.setVisibility(View.VISIBLE);
                                saleTextView.setText(saleText);
                            }
                            shippingTextView.setVisibility(View.GONE);
                        } else {
                            reserveTextView.setVisibility(View.VISIBLE);
                            reserveTextView.setText(reserveText);
                            saleTextView.setVisibility(View.GONE);
                            String shippingText = entry.getShippingText();
                            if (shippingText == null) {
                                shippingTextView.setVisibility(View.GONE);
                            } else {
                                shippingTextView.setVisibility(View.VISIBLE);
                                shippingTextView.setText(shippingText);
                            }
                        }
                        break;
                    }
                    case RESERVE: {
                        reserveTextView.setVisibility(View.GONE);
                        saleTextView.setVisibility(View.GONE);
                        if (entry.hasStock()) {
                            String shippingText = entry.getShippingText();
                            if (shippingText == null) {
                                shippingTextView.setVisibility(View.GONE);
                            } else {
                                shippingTextView.setVisibility(View.VISIBLE);
                                shippingTextView.setText(shippingText);
                            }
                        } else {
                            shippingTextView.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default: {
                        reserveTextView.setVisibility(View.GONE);
                        saleTextView.setVisibility(View.GONE);
                        shippingTextView.setVisibility(View.GONE);
                        break;
                    }
                }

                // Button
                String productId = entry.getProductId();
                // Every row inflates its status layout and sends taps through ItemClickListener;
                // a sold-out size shows the restock-alert button (ProductStock.getStatusResId).
                LinearLayout buttonLookout = productView.findViewById(ResourceIds.cartStockButton);

                // Add to Cart Button or Out of Stock Button
                View button = layoutInflater.inflate(entry.getStatusResId(), buttonLookout, false);
                // The listener is attached to buttonLookout rather than to the inflated status
                // view, and carries the group id, product id, status and stock entry for
                // addItemToCart.
                buttonLookout.addView(button);
                buttonLookout.setOnClickListener(new ItemClickListener(this, id, productId, saleType, entry));

                // The initial check state comes from entry.isFlagged(); later taps go through
                // toggleCartItem and the listener, and nothing here writes back into entry.
                boolean isListStored = entry.isFlagged();
                CheckableImageView checkableImageView = productView.findViewById(ResourceIds.cartStockCheck);
                checkableImageView.setChecked(isListStored);
                checkableImageView.setOnClickListener(v -> toggleCartItem(checkableImageView, id, productId, v));
                productLinearLayoutContainer.addView(productView);
            }

            brandLinearLayoutContainer.addView(brandView);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener is told first, then the fragment's own dismiss handling runs; after
        // onDetach the listener is null and only the second part happens.
        if (listener != null) {
            listener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    /**
     * Forwards the stock entry's detail URL as cartLink and its stock count as quantityLimit.
     */
    private void addItemToCart(String productName, String productId, StockStatus saleType, ProductStock cartItem, View view) {
        listener.onAddToCart(productName, productId, saleType, cartItem.getDetailUrl(), cartItem.getStockCount());
    }

    /**
     * Branches on the check box's current state. Checked calls onItemChecked with checkAndFly to
     * confirm and uncheckView to revert. Unchecked calls onItemUnchecked with uncheckItem to
     * confirm and checkItem to revert.
     */
    private void toggleCartItem(CheckableImageView checkableImageView, String productName, String productId, View view) {
        if (checkableImageView.isChecked()) {
            listener.onItemChecked(
                    productName,
                    productId,
                    () -> checkAndFly(checkableImageView),
                            () -> uncheckView(checkableImageView)
            );
        } else {
            listener.onItemUnchecked(productName, productId, () -> uncheckItem(checkableImageView), () -> checkItem(checkableImageView));
        }
    }

    /**
     * Confirm path for a check: marks the box checked and starts the fly animation from its
     * position.
     */
    private void checkAndFly(CheckableImageView checkableImageView) {
        checkableImageView.setChecked(true);
        flyToTab(checkableImageView);
    }

    /**
     * Derives the flying image's size and start point from the check box. At density 2, a 96 x 96
     * box at screen (500, 800) with a 48 px status bar has a margin of 32 and a begin size of 64.
     * That gives a 32 x 32 image with beginX = 500 + 16 + 64/4 = 532 and beginY = 800 + 16 - 48 =
     * 768. Returns without animating when no activity is attached.
     */
    private void flyToTab(CheckableImageView checkableImageView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        int padding = (int) DisplayUtil.dpToPx(8, context);
        int requireMargin = (int) DisplayUtil.dpToPx(16, context);
        int beginWidth = checkableImageView.getWidth() - requireMargin;
        int beginHeight = checkableImageView.getHeight() - requireMargin;
        int toolbarWidth = beginWidth / 2;
        int toolbarHeight = beginHeight / 2;
        // Safe Area
        int statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        // positions
        int[] location = new int[2];
        checkableImageView.getLocationOnScreen(location);
        // beginWidth / 4 is integer division done before the cast, so a width of 66 gives 16, not
        // 16.5.
        float beginX = location[0] + padding + (float) (beginWidth / 4);
        // Subtracting the status bar height turns the on-screen y into one measured from below the
        // status bar.
        float beginY = location[1] + padding - statusBarHeight;

        animateFlyToTab(toolbarWidth, toolbarHeight, beginX, beginY);
    }

    /**
     * Confirm path used with onItemUnchecked.
     */
    private static void uncheckItem(CheckableImageView checkableImageView) {
        checkableImageView.setChecked(false);
    }

    /**
     * Revert path used with onItemUnchecked.
     */
    private static void checkItem(CheckableImageView checkableImageView) {
        checkableImageView.setChecked(true);
    }

    /**
     * Revert path used with onItemChecked.
     */
    private static void uncheckView(CheckableImageView checkableImageView) {
        checkableImageView.setChecked(false);
    }

    /**
     * Public static entry so ItemClickListener can reach the private addItemToCart.
     */
    public static void handleItemClick(CartItemDialog cartItemDialog, String productName, String productId, StockStatus saleType, ProductStock cartItem, View view) {
        cartItemDialog.addItemToCart(productName, productId, saleType, cartItem, view);
    }

    /**
     * Package-private bridge that lets ImageLoadCallback reach the private setPlaceholderImage.
     */
    static void showPlaceholder(CartItemDialog cartItemDialog, ImageView view) {
        cartItemDialog.setPlaceholderImage(view);
    }

    /**
     * A null or empty source shows the placeholder at once. Otherwise every ".jpg" in it becomes
     * "-120.jpg", so "x/a.jpg" becomes "x/a-120.jpg", and a source without ".jpg" is used
     * unchanged.
     */
    private void loadThumbnail(ImageView imageView, String brandName) {
        if (brandName == null || brandName.isEmpty()) {
            setPlaceholderImage(imageView);
            return;
        }

        final String thumbnailUrl = brandName.replace(".jpg", "-120.jpg");
        new Thread(() -> loadImage(thumbnailUrl, imageView)).run();
    }

    /**
     * Decodes the placeholder resource on every call and sets it on the view; does nothing when
     * the view has no Resources.
     */
    private void setPlaceholderImage(ImageView view) {
        Resources res = view.getResources();
        if (res == null) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(res, IdRes.placeholderImage);
        view.setImageBitmap(bitmap);
    }

}
