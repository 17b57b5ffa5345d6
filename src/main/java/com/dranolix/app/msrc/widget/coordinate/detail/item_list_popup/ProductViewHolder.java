/*
 * Binds a product row to its views: text fields, a favorite toggle read from a flag store, an
 * asynchronously loaded image with a fade-in, and two spinners for color and size. Choosing a
 * color writes it into the row item, drops the cached bitmap, reloads the image, rebuilds the size
 * spinner and notifies the listener. Choosing a size writes it into the item and notifies the
 * listener. A per-load token makes sure that image callbacks from an earlier bind of this recycled
 * holder are ignored. The color spinner must be bound before the size spinner, because the size
 * entries depend on the chosen color.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.dranolix.app.msrc.widget.CheckableImageView;

import app.common.AppUtils;
import app.config.IdRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.device.FlagStore;
import app.image.ImageCacheManager;
import app.product.ColorVariant;
import app.product.Product;
import app.product.ProductVariant;
import app.ui.PairSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ProductViewHolder extends ItemViewHolder {
    private final ImageView imageView;
    private final TextView messageView;
    private final TextView nameView;
    private final TextView colorView;
    private final TextView descriptionView;
    private final TextView priceView;
    private final CheckableImageView favoriteButton;
    private final Spinner colorSpinner;
    private final Spinner sizeSpinner;

    private final ItemListener listener;

    /**
     * Token for the most recent image load. Each loadImage call replaces it, and callbacks compare
     * against it by identity so that results for a row this holder no longer shows are dropped.
     */
    private Object imageRequest;

    /**
     * The holder reports clicks, favorite toggles and spinner changes through this listener and
     * keeps no other state of its own.
     */
    interface ItemListener {
        void onProductClicked(final String itemCode);

        void onFavoriteToggled(final String itemCode);

        void onSelectionChanged(final ProductCellItem item);
    }

    ProductViewHolder(final View itemView, final ItemListener listener) {
        super(itemView);

        this.listener = listener;

        imageView = itemView.findViewById(ResourceIds.productImage);
        messageView = itemView.findViewById(ResourceIds.productMessage);
        nameView = itemView.findViewById(ResourceIds.productName);
        colorView = itemView.findViewById(ResourceIds.productColor);
        descriptionView = itemView.findViewById(ResourceIds.productDescription);
        priceView = itemView.findViewById(ResourceIds.productPrice);
        favoriteButton = itemView.findViewById(ResourceIds.favoriteButton);
        colorSpinner = itemView.findViewById(ResourceIds.colorSpinner);
        sizeSpinner = itemView.findViewById(ResourceIds.sizeSpinner);
    }

    private void onProductClick(final String itemCode, final View view) {
        listener.onProductClicked(itemCode);
    }

    private void onFavoriteClick(final String itemCode, final View view) {
        listener.onFavoriteToggled(itemCode);
    }

    /**
     * Only scales down, and only once the row has been measured. A width of 0 or a bitmap that is
     * already narrower is returned unchanged. Example: a row 540 wide and a bitmap 1080 wide give
     * a 540 by Product.calculateHeight(540) bitmap, without filtering.
     */
    private Bitmap scaleToWidth(final Bitmap bitmap) {
        final int itemWidth = itemView.getMeasuredWidth();
        if (itemWidth == 0) {
            return bitmap;
        }

        if (itemWidth >= bitmap.getWidth()) {
            return bitmap;
        }

        return Bitmap.createScaledBitmap(
                bitmap,
                itemWidth,
                Product.calculateHeight(itemWidth),
                false
        );
    }

    private void showPlaceholder(final ImageView targetView) {
        // Decodes the placeholder again on each call and scales it like a loaded image.
        final Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), IdRes.placeholderImage);
        targetView.setImageBitmap(scaleToWidth(bitmap));
    }

    private void loadImage(final ProductCellItem item) {
        // The new token is stored before any early return. This invalidates any earlier request
        // still in flight, even when a cached bitmap or the placeholder is shown instead.
        final Object request = new Object();
        imageRequest = request;
        // Every path below starts from alpha 0 and ends with fadeIn.
        imageView.setAlpha(0.0f);
        // The cached bitmap was already scaled when it was first loaded.
        if (item.hasImage()) {
            imageView.setImageBitmap(item.getImage());
            AppUtils.fadeIn(imageView);
            return;
        }

        final String imageUrl = item.getImageUrl();
        if (imageUrl == null || imageUrl.isEmpty()) {
            showPlaceholder(imageView);
            AppUtils.fadeIn(imageView);
            return;
        }

        ImageCacheManager.getInstance().loadProduct(
                imageUrl,
                new ImageCacheManager.ImageCallback() {
                    @Override
                    public void onLoaded(final Bitmap bitmap) {
                        // A newer bind or color change has replaced the token, so this result
                        // belongs to an outdated request.
                        if (request != imageRequest) {
                            return;
                        }
                        final Bitmap displayBitmap = scaleToWidth(bitmap);
                        // Caches the scaled bitmap on the item, so rebinding the same item skips
                        // the cache manager.
                        item.setImage(displayBitmap);
                        imageView.setImageBitmap(displayBitmap);
                        AppUtils.fadeIn(imageView);
                    }

                    @Override
                    public void onError(final Exception error) {
                        if (request != imageRequest) {
                            return;
                        }
                        showPlaceholder(imageView);
                        AppUtils.fadeIn(imageView);
                    }
                }
        );
    }

    /**
     * A null resource id hides the message view. Any other value shows that string resource.
     */
    private void showMessage(final Integer messageResId) {
        if (messageResId == null) {
            messageView.setVisibility(View.GONE);
        }
        else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageResId);
        }
    }

    private void bindColorSpinner(final ProductCellItem item) {
        final Context context = itemView.getContext();
        // Position 0 is a prompt entry with an empty code. It matches the item's "no color" state
        // and is the default selection.
        final ArrayList<Pair<String, String>> entries = new ArrayList<Pair<String, String>>() {
            {
                add(new Pair<>("", "カラーを選択"));
            }
        };

        String selectedColor = item.getSelectedColor();
        int selectedIndex = 0;
        boolean isSelectedSoldOut = false;
        for (final ColorVariant colorVariant : (List<ColorVariant>) item.getColorItems()) {
            String colorCode = colorVariant.getColorCode();
            String colorName = colorVariant.getColorName();

            // Variants without a code or name are skipped. As a result, spinner positions map to
            // entries and not to getColorItems indexes.
            if (colorCode == null || colorCode.isEmpty()) {
                continue;
            }

            if (colorName == null || colorName.isEmpty()) {
                continue;
            }

            // The stock value is unboxed to an int. A stock of 0 adds a sold-out suffix to the
            // name.
            int colorStock = item.getColorStock(colorCode);
            if (colorStock == 0) {
                colorName = String.format(Locale.US, "%s  SOLD OUT", colorName);
            }

            entries.add(new Pair<>(colorCode, colorName));

            // Records the position of the chosen code in entries. Example: chosen "02" with
            // entries [prompt, 01, 02] gives index 2.
            if (!selectedColor.isEmpty() && selectedColor.equals(colorCode)) {
                selectedIndex = entries.size() - 1;

                if (colorStock == 0) {
                    isSelectedSoldOut = true;
                }
            }
        }

        colorSpinner.setAdapter(new PairSpinnerAdapter(context, entries));
        colorSpinner.setSelection(selectedIndex);

        colorSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id
                    ) {
                        // Ignores positions outside the list that was captured when this spinner
                        // was bound.
                        if (position >= entries.size()) {
                            return;
                        }

                        final String colorCode = entries.get(position).first;
                        if (colorCode == null) {
                            return;
                        }

                        // Re-delivering the entry that is already selected does nothing. This
                        // covers the selection set just above, and the prompt entry while no color
                        // is chosen.
                        if (colorCode.equals(item.getSelectedColor())) {
                            return;
                        }

                        // The color is set and the cached bitmap cleared before loadImage, so that
                        // the new color's URL is resolved. The size spinner is rebuilt because its
                        // entries come from the new color. The chosen size is kept, and it shows
                        // as the prompt when the new color lacks that id.
                        item.setSelectedColor(colorCode);
                        item.setImage(null);

                        loadImage(item);
                        bindSizeSpinner(item);

                        listener.onSelectionChanged(item);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                }
        );

        // Shows the sold-out notice when the chosen color has no stock, and otherwise the item's
        // getFallbackTextRes value. Because bindSizeSpinner runs afterwards in both bind and the
        // color listener, its own showMessage call decides what is finally shown.
        if (isSelectedSoldOut) {
            showMessage(StringRes.soldOutNotice);
        }
        else {
            showMessage(item.getFallbackTextRes());
        }
    }

    private void bindSizeSpinner(final ProductCellItem item) {
        final Context context = itemView.getContext();
        // Same layout as the color entries: position 0 is a prompt with an empty id.
        final ArrayList<Pair<String, String>> entries = new ArrayList<Pair<String, String>>() {
            {
                add(new Pair<>("", "サイズを選択"));
            }
        };

        String selectedColor = item.getSelectedColor();
        String selectedSize = item.getSelectedSize();
        int selectedIndex = 0;
        boolean isSelectedSoldOut = false;
        // The size list comes from the chosen color and is empty when no color is chosen.
        for (final ProductVariant sizeVariant : (List<ProductVariant>) item.getSizeItems()) {
            String variationId = sizeVariant.getVariationId();
            String sizeName = sizeVariant.getSizeName();

            if (variationId == null || variationId.isEmpty()) {
                continue;
            }

            if (sizeName == null || sizeName.isEmpty()) {
                continue;
            }

            // Stock here is looked up per size variation id. A value of 0 adds the sold-out
            // suffix.
            int colorStock = item.getSizeStock(variationId);
            if (colorStock == 0) {
                sizeName = String.format(Locale.US, "%s  SOLD OUT", sizeName);
            }

            entries.add(new Pair<>(variationId, sizeName));

            if (!selectedSize.isEmpty() && selectedSize.equals(variationId)) {
                selectedIndex = entries.size() - 1;

                if (colorStock == 0) {
                    isSelectedSoldOut = true;
                }
            }
        }

        sizeSpinner.setAdapter(new PairSpinnerAdapter(context, entries));

        // With no color chosen, the spinner is forced to the prompt and disabled, whatever size is
        // stored.
        if (selectedColor.isEmpty()) {
            sizeSpinner.setSelection(0);
            sizeSpinner.setEnabled(false);
        }
        else {
            sizeSpinner.setSelection(selectedIndex);
            sizeSpinner.setEnabled(true);
        }

        sizeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id
                    ) {
                        if (position >= entries.size()) {
                            return;
                        }

                        final String variationId = entries.get(position).first;
                        if (variationId == null) {
                            return;
                        }

                        if (variationId.equals(item.getSelectedSize())) {
                            return;
                        }

                        // A size change does not reload the image, because the image depends only
                        // on the color.
                        item.setSelectedSize(variationId);
                        listener.onSelectionChanged(item);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                }
        );

        // Same rule as the color spinner: the sold-out notice for a chosen size with no stock, and
        // otherwise the fallback message.
        if (isSelectedSoldOut) {
            showMessage(StringRes.soldOutNotice);
        }
        else {
            showMessage(item.getFallbackTextRes());
        }
    }

    @Override
    void bind(final ListItem listItem) {
        // Any other list item type leaves the views untouched.
        if (!(listItem instanceof ProductCellItem)) {
            return;
        }

        final ProductCellItem item = (ProductCellItem)listItem;
        // The code is read once and captured by both click lambdas. Each bind replaces the
        // listeners, so clicks report the item that is currently bound.
        final String itemCode = item.getItemCode();
        itemView.setOnClickListener((view) -> onProductClick(itemCode, view));

        loadImage(item);

        nameView.setText(item.getProductName());
        colorView.setText(item.getColorName());
        descriptionView.setText(item.getDescription());
        priceView.setText(item.getPriceText());

        // The favorite state is true when the flag store matches the item code by hasPrefix.
        favoriteButton.setChecked(
            FlagStore.getInstance().hasPrefix(itemCode)
        );
        favoriteButton.setOnClickListener(
                (view) -> onFavoriteClick(itemCode, view)
        );

        // Color first: the size spinner reads the chosen color to build its entries and to decide
        // whether it is enabled.
        bindColorSpinner(item);
        bindSizeSpinner(item);
    }
}
