/*
 * Fills one product cell from a ProductItem. The constructor caches the child views and the shared
 * image loader. bind sets the texts and the badge, rebuilds the label and tag views, disables the
 * favorite button until FlagStore answers, and loads the image asynchronously; the load callbacks
 * share scaleToWidth and showPlaceholderImage. Because cells are recycled, bind resets every
 * listener, visibility and child view it changes before filling them. Taps and favorite changes go
 * to the adapter through ProductActionListener.
 */
package app.orderlist;

import app.common.DisplayUtil;
import app.config.IdRes;
import app.config.ResourceIds;
import app.config.StringIds;
import app.device.FlagStore;
import app.image.ImageCacheManager;
import app.product.AvailabilityInfo;
import app.product.Product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableImageView;
import com.dranolix.app.msrc.widget.ProductListContentColorPalette;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * POJOを画面向けのViewに変換する、商品セルのViewHolder
 * App-specific Java object into UI-friendly View
 */
class ProductViewHolder extends BaseViewHolder {
    private final TextView titleLabel;
    private final LinearLayout tagContainer;
    private final ProductListContentColorPalette colorPalette;
    private final TextView nameText;
    private final ImageView imageView;
    private final TextView brandText;
    private final TextView priceText;
    private final TextView salePriceText;
    private final TextView tagLabel1;
    private final TextView tagLabel2;
    private final CheckableImageView favoriteButton;
    private final ImageCacheManager imageLoader;
    private final ProductActionListener listener;

    //===============================================================================================
    // 呼び出し元のViewから子要素を取得してキャッシュしておきます
    //===============================================================================================
    ProductViewHolder(View strings, ProductActionListener listener) {
        super(strings);
        this.listener = listener;
        imageLoader = ImageCacheManager.getInstance();
        titleLabel = strings.findViewById(ResourceIds.titleLabel);
        tagContainer = strings.findViewById(ResourceIds.tagContainer);
        colorPalette = (ProductListContentColorPalette)strings.findViewById(ResourceIds.colorPalette);
        imageView = strings.findViewById(ResourceIds.productImage);
        nameText = strings.findViewById(ResourceIds.nameText);
        brandText = strings.findViewById(ResourceIds.brandText);
        priceText = strings.findViewById(ResourceIds.priceText);
        salePriceText = strings.findViewById(ResourceIds.salePriceText);
        tagLabel1 = strings.findViewById(ResourceIds.tagLabel1);
        tagLabel2 = strings.findViewById(ResourceIds.tagLabel2);
        favoriteButton = (CheckableImageView)strings.findViewById(ResourceIds.favoriteButton);
    }

    interface ProductActionListener {
        void onItemClicked(final String itemId);

        void onFavoriteChanged(final String itemId);
    }

    private void onItemClick(final String itemId, View view) {
        this.listener.onItemClicked(itemId);
    }

    /**
     * Sets the button to the state captured at bind time, then reports the change. The listener
     * gets only the item id, not the state.
     */
    private void onFavoriteToggled(final boolean checked, final String itemId, View view) {
        this.favoriteButton.setChecked(checked);
        this.listener.onFavoriteChanged(itemId);
    }

    /**
     * Called from FlagStore's fetch callback. The item counts as a favorite when hasPrefix matches
     * its id; the button is re-enabled here and its listener is bound with that state.
     */
    private void bindFavorite(FlagStore flagStore, String itemId, Boolean resultFlag, Map prefixes) {
        boolean isFavorite = flagStore.hasPrefix(itemId);
        this.favoriteButton.setEnabled(true);
        this.favoriteButton.setChecked(isFavorite);
        final boolean isFavoriteFlag = isFavorite;
        this.favoriteButton.setOnClickListener(view -> onFavoriteToggled(isFavoriteFlag, itemId, view));
    }

    /**
     * Only shrinks. A width of 0, meaning the cell is not yet measured, or a width at least as
     * wide as the bitmap returns the bitmap as is. Example: a 200 px wide cell and a 480 px bitmap
     * give a 200 px wide copy with height Product.calculateHeight(200).
     */
    private Bitmap scaleToWidth(Bitmap bitmap) {
        int viewWidth = itemView.getMeasuredWidth();
        if (viewWidth == 0) {
            return bitmap;
        } else if (viewWidth >= bitmap.getWidth()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, viewWidth, Product.calculateHeight(viewWidth), false);
    }

    /**
     * Used when there is no image URL or when the load fails.
     */
    private void showPlaceholderImage() {
        int resID = IdRes.placeholderImage;
        Bitmap placeholderImage = BitmapFactory.decodeResource(itemView.getResources(), resID);
        placeholderImage = this.scaleToWidth(placeholderImage);
        this.imageView.setImageBitmap(placeholderImage);
    }

    private void bindTags(List infoList) {
        // タグは２つまで表示し、２つ目が無い場合は右側を非表示にする
        if (infoList == null || infoList.isEmpty()) {
            tagLabel1.setVisibility(View.GONE);
            tagLabel2.setVisibility(View.GONE);
            return;
        }
        // A null or empty first entry hides both tags, even if a second entry exists.
        String info1 = (String)infoList.get(0);
        if (info1 == null || info1.isEmpty()) {
            tagLabel1.setVisibility(View.GONE);
            tagLabel2.setVisibility(View.GONE);
            return;
        }
        tagLabel1.setVisibility(View.VISIBLE);
        tagLabel1.setText(info1);
        String info2 = null;
        // For a one-element list, get(1) throws. The exception is swallowed and info2 stays null,
        // so the right tag is treated as missing.
        try {
            info2 = (String)infoList.get(1);
        } catch (Exception e) {}
        if (info2 == null || info2.isEmpty()) {
            // INVISIBLE rather than GONE keeps the right tag's space. Example: ["A"] shows A on
            // the left and leaves an empty slot on the right.
            tagLabel2.setVisibility(View.INVISIBLE);
            return;
        }
        tagLabel2.setVisibility(View.VISIBLE);
        tagLabel2.setText(info2);
    }

    private void bindLabels(Context context, List labels) {
        // Clears the labels left from the previous item of a recycled cell; a null list leaves the
        // container empty.
        tagContainer.removeAllViews();
        if (labels == null) {
            return;
        }

        // Each label is 68 dp wide with a 4 dp gap below and 6 dp side padding, converted to
        // pixels with DisplayUtil.dpToPx.
        int labelWidth = (int) DisplayUtil.dpToPx(68, context);
        int marginBottom = (int) DisplayUtil.dpToPx(4, context);
        int labelPadding = (int) DisplayUtil.dpToPx(6, context);

        // A single params object is shared by every label created below.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(labelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, marginBottom);
        final Iterator<AvailabilityInfo> iterator = labels.iterator();
        while (iterator.hasNext()) {
            AvailabilityInfo info = iterator.next();
            TextView tag = new TextView(context);
            tag.setLayoutParams(params);
            tag.setText(info.getText());
            tag.setTextSize(10);
            tag.setTextColor(Color.WHITE);
            tag.setLines(1);
            // 条件によって背景を切り替える
            tag.setBackgroundResource(info.isSaleEnded() ? StringIds.highlightedLabelBackground : StringIds.defaultLabelBackground);
            tag.setPadding(labelPadding, 0, labelPadding, 0);
            tag.setGravity(Gravity.CENTER);
            // The text shrinks from 10 sp down to 6 sp in 1 sp steps so that longer text fits the
            // fixed label width.
            tag.setAutoSizeTextTypeUniformWithConfiguration(6, 10, 1, TypedValue.COMPLEX_UNIT_SP);
            tagContainer.addView(tag);
        }
    }

    @Override
    void bind(ListItem item) {
        // 「instanceof」は、「何のクラス」から作られたかを判定する構文です
        if (!(item instanceof ProductItem)) {
            return;
        }

        Product listItem = ((ProductItem)item).getItem();
        final List colorCodes = listItem.getColorCodes();

        this.colorPalette.setColorRgbCodes(colorCodes);
        this.nameText.setText(listItem.getProductName());

        this.brandText.setText(listItem.getBrandName());

        this.priceText.setText(listItem.getPriceLabel());
        this.salePriceText.setText(listItem.getDiscountLabel());

        final String productSku = listItem.getProductId();
        // The whole cell is the tap target; the id reported is the product id captured for this
        // bind.
        this.itemView.setOnClickListener(view -> onItemClick(productSku, view));


        Integer resId = listItem.getProductBadge();
        // A null value hides the badge; otherwise the value is used as a text resource id.
        if (resId == null) {
            titleLabel.setVisibility(View.GONE);
        } else {
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(resId);
        }

        bindLabels(itemView.getContext(), listItem.getIcsList());
        bindTags(listItem.getIconNames());

        FlagStore flagStore = FlagStore.getInstance();
        // The button is disabled with no listener until FlagStore answers, so in the meantime a
        // recycled cell cannot send a favorite change for its previous item.
        this.favoriteButton.setEnabled(false);
        this.favoriteButton.setOnClickListener(null);
        // The answer arrives in bindFavorite. The id checked there is the product id, while the
        // fetch is given the variations.
        flagStore.fetch(listItem.getVariations(), (resultFlag, prefixes) -> bindFavorite(flagStore, productSku, resultFlag, prefixes));


        this.imageView.setAlpha(0.0F);
        String imageUrl = listItem.getImageUrl();
        // Without a URL the placeholder is faded in over 300 ms and no load is started.
        if (imageUrl == null || imageUrl.isEmpty()) {
            this.showPlaceholderImage();
            this.imageView.animate().setDuration(300L).alpha(1.0F).start();
            return;
        }

        this.imageView.setAlpha(0.0F);
        // "-240" is inserted before every ".jpg" in the URL, so "p.jpg" becomes "p-240.jpg"; a URL
        // without ".jpg" is requested unchanged.
        imageUrl = imageUrl.replace(".jpg", "-240.jpg");
        this.imageLoader.loadProduct(imageUrl, new ImageCacheManager.ImageCallback() {
                    @Override
                    public void onError(Exception error) {
                        // A failed load falls back to the scaled placeholder with the same 300 ms
                        // fade-in.
                        showPlaceholder(ProductViewHolder.this);
                        getImageView(ProductViewHolder.this).animate().setDuration(300L).alpha(1.0F).start();
                    }

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // A loaded bitmap is shrunk to the cell width if it is wider, then faded
                        // in.
                        Bitmap newBitmap = scaleBitmap(ProductViewHolder.this, bitmap);
                        getImageView(ProductViewHolder.this).setImageBitmap(newBitmap);
                        getImageView(ProductViewHolder.this).animate().setDuration(300L).alpha(1.0F).start();
                    }
                });
    }

    /**
     * Static bridges that let the anonymous callback reach the holder's private image view and
     * helpers.
     */
    static ImageView getImageView(ProductViewHolder viewHolder) {
        return viewHolder.imageView;
    }

    static Bitmap scaleBitmap(ProductViewHolder viewHolder, Bitmap bitmap) {
        return viewHolder.scaleToWidth(bitmap);
    }

    static void showPlaceholder(ProductViewHolder viewHolder) {
        viewHolder.showPlaceholderImage();
    }
}
