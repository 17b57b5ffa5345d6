/*
 * Binds a ContentItem's Product into a product row: brand, name, labels, badge, availability tags,
 * up to two prices, a favorite check and an image loaded later. bind stores the product id in
 * boundProductId before it starts the asynchronous favorite lookup and image load. Each callback
 * compares the id it captured with that field, so a holder recycled for another product ignores
 * stale results. Taps on the row and on the favorite check go to the ContentListener, which
 * receives the product id rather than a link.
 */
package app.home.list;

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

import app.common.DisplayUtil;
import config.BackgroundIds;
import config.DrawableIds;
import app.config.ResourceIds;
import app.device.FlagStore;
import app.image.ImageCacheManager;
import app.product.AvailabilityInfo;
import app.product.Product;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 商品一覧ViewHolder
 */
class ContentViewHolder extends ItemViewHolder {
    private TextView badgeView;
    private LinearLayout tagContainer;
    private ProductListContentColorPalette colorPalette;
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;
    private TextView infoView;
    private TextView priceView;
    private TextView discountPriceView;
    private CheckableImageView checkBox;
    private final ImageCacheManager imageLoader;
    private final ContentListener listener;
    /**
     * Id of the product most recently bound; asynchronous callbacks drop their result unless their
     * captured id still equals it.
     */
    private String boundProductId;

    ContentViewHolder(View itemView, ContentListener listener) {
        super(itemView);
        this.listener = listener;
        imageLoader = ImageCacheManager.getInstance();
        badgeView = itemView.findViewById(ResourceIds.badgeText);
        tagContainer = itemView.findViewById(ResourceIds.tagContainer);
        colorPalette = itemView.findViewById(ResourceIds.colorPalette);
        imageView = itemView.findViewById(ResourceIds.productImage);
        titleView = itemView.findViewById(ResourceIds.titleText);
        subtitleView = itemView.findViewById(ResourceIds.subtitleText);
        detailView = itemView.findViewById(ResourceIds.detailText);
        infoView = itemView.findViewById(ResourceIds.infoText);
        priceView = itemView.findViewById(ResourceIds.priceText);
        discountPriceView = itemView.findViewById(ResourceIds.discountPriceText);
        checkBox = itemView.findViewById(ResourceIds.favoriteCheck);
    }

    /**
     * Implemented by the adapter; both methods are called with the product id, whatever the
     * parameter name says.
     */
    interface ContentListener {
        void onNameClick(String relativeLink);

        void onFavoriteChanged(String relativeLink);
    }

    @Override
    void bind(ListItem contentItem) {
        // Rows of any other type are ignored, and the views keep what they showed before.
        if (!(contentItem instanceof ContentItem)) {
            return;
        }
        Product dto = ((ContentItem) contentItem).getContent();
        String productId = dto.getProductId();
        // Set before any asynchronous request starts, so requests made for a previously bound
        // product fail the id check.
        boundProductId = productId;
        List<String> colorInfo = dto.getColorCodes();
        colorPalette.setColorRgbCodes(colorInfo);
        titleView.setText(dto.getBrandName());
        subtitleView.setText(dto.getProductName());
        detailView.setText(dto.getPriceLabel());
        infoView.setText(dto.getDiscountLabel());

        //アイテムをタップしたときの処理
        itemView.setOnClickListener((v) -> onTitleClick(productId, v));

        // A null badge hides the view; otherwise the value is used as a string resource id for the
        // text.
        Integer badgeResId = dto.getProductBadge();
        if (badgeResId == null) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(badgeResId);
        }

        bindTags(itemView.getContext(), dto.getIcsList());
        bindPrices(dto.getIconNames());

        //お気に入り状態のセット
        FlagStore flagStore = FlagStore.getInstance();
        // Disabled and unhooked until the favorite state arrives, so a recycled holder cannot
        // toggle the previous product.
        checkBox.setEnabled(false); //状態の取得までは無効にしておく
        checkBox.setOnClickListener(null);
        // Results that arrive after the holder was rebound to another product are discarded.
        flagStore.fetch(dto.getVariations(), (checked, details) -> {
            if (Objects.equals(productId, boundProductId)) {
                bindCheckBox(flagStore, productId, checked, details);
            }
        });

        //画像のセット
        String imageUrl = dto.getImageUrl();
        // Without an image URL the placeholder is shown at once and no load is started.
        if (imageUrl == null || imageUrl.isEmpty()) {
            setDefaultImage();
            return;
        }

        //画像はアルファ値を0にしておく
        imageView.setAlpha(0.0f);
        // Requests the sized variant by rewriting every ".jpg" occurrence, e.g. a/b.jpg becomes
        // a/b-240.jpg; a URL without ".jpg" is requested unchanged.
        String croppedUrl = imageUrl.replace(".jpg", "-240.jpg");
        imageLoader.loadProduct(croppedUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // The id check keeps a recycled holder from showing another product's bitmap.
                if (imageView == null || !Objects.equals(productId, boundProductId)) {
                    return;
                }
                Bitmap resized = scaleToFit(bitmap);
                imageView.setImageBitmap(resized);
                //画像の表示が完了したら見えるようにする
                imageView.animate().setDuration(300).alpha(1.0f).start();
            }

            @Override
            public void onError(Exception exception) {
                // On failure the placeholder is shown and faded in like a loaded image, again only
                // if the same product is still bound.
                if (!Objects.equals(productId, boundProductId)) {
                    return;
                }
                setDefaultImage();
                imageView.animate().setDuration(300).alpha(1.0f).start();
            }
        });
    }

    private void onTitleClick(String productId, View view) {
        listener.onNameClick(productId);
    }

    /**
     * previousState is the value captured when bindCheckBox set the click listener, so the
     * displayed state changes only when a later bindCheckBox sets it.
     */
    private void onCheckChanged(boolean previousState, String productId, View v) {
        //クリックで切り替わったチェック状態を元に戻す
        checkBox.setChecked(previousState);
        //お気に入りをトグルさせる
        listener.onFavoriteChanged(productId);
    }

    private void bindCheckBox(FlagStore flagStore, String productId, Boolean checked, Map details) {
        // The displayed state comes from flagStore.hasPrefix for the product id, not from the
        // checked argument; the same value is captured for the click handler to restore.
        boolean flag = flagStore.hasPrefix(productId);
        checkBox.setEnabled(true);
        checkBox.setChecked(flag);
        checkBox.setOnClickListener((v) -> onCheckChanged(flag, productId, v));
    }

    /**
     * 表示幅に合わせたリサイズを行う
     *
     * @param bitmap リサイズを行う{@link Bitmap}
     * @return リサイズされた {@link Bitmap}
     */
    private Bitmap scaleToFit(Bitmap bitmap) {
        // The measured width is 0 before the row has been laid out, and then the bitmap is
        // returned unscaled.
        int fullWidth = itemView.getMeasuredWidth();
        // Only shrinks: in a 360-wide row a 480-wide bitmap becomes 360 wide with height
        // Product.calculateHeight(360), while a 200-wide bitmap is kept as is.
        if (fullWidth != 0 && fullWidth < bitmap.getWidth()) {
            int height = Product.calculateHeight(fullWidth);
            // With filter false, no bilinear filtering is applied while scaling.
            return Bitmap.createScaledBitmap(bitmap, fullWidth, height, false);
        }
        return bitmap;
    }

    private void setDefaultImage() {
        // The placeholder is decoded from resources on each call and goes through the same width
        // scaling as loaded images.
        Bitmap placeholder = BitmapFactory.decodeResource(itemView.getResources(), DrawableIds.placeholderImage);
        Bitmap lastBitmap = scaleToFit(placeholder);
        imageView.setImageBitmap(lastBitmap);
    }

    /**
     * Index 0 fills priceView and index 1 fills discountPriceView.
     */
    private void bindPrices(List<String> singlePrice) {
        // A null or empty list, or a null or empty first entry, hides both price views, so no
        // space is kept for them.
        if (singlePrice == null || singlePrice.isEmpty() || singlePrice.get(0) == null || singlePrice.get(0).isEmpty()) {
            priceView.setVisibility(View.GONE);
            discountPriceView.setVisibility(View.GONE);
            return;
        }
        priceView.setVisibility(View.VISIBLE);
        priceView.setText(singlePrice.get(0));

        String price;
        // A one-entry list throws IndexOutOfBoundsException here, which is treated as having no
        // second price.
        try {
            price = singlePrice.get(1);
        } catch (Exception e) {
            price = null;
        }

        if (price != null && !price.isEmpty()) {
            discountPriceView.setVisibility(View.VISIBLE);
            discountPriceView.setText(price);
        } else {
            //価格がない場合は領域を残したまま見えなくする
            discountPriceView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindTags(Context context, List<AvailabilityInfo> tagInfoList) {
        // Cleared first because a recycled holder still holds the previous product's tags; a null
        // list leaves the container empty.
        tagContainer.removeAllViews();
        //タグの表示がない場合は終了
        if (tagInfoList == null) {
            return;
        }

        // dp values are converted to pixels and truncated to int: 68 dp tag width, 4 dp bottom
        // margin, 6 dp horizontal padding.
        int width = (int) DisplayUtil.dpToPx(68.0f, context);
        int margin = (int) DisplayUtil.dpToPx(4.0f, context);
        int padding = (int) DisplayUtil.dpToPx(6.0f, context);
        // One LayoutParams instance is shared by every tag view created in this call.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, margin);

        for (AvailabilityInfo avInfo : tagInfoList) {
            TextView tagView = new TextView(context);
            tagView.setLayoutParams(params);
            tagView.setText(avInfo.getText());
            tagView.setTextSize(10.0f);
            tagView.setTextColor(Color.WHITE);
            tagView.setLines(1);
            // Sale-ended tags get a different background from tags for items still on sale.
            tagView.setBackgroundResource(avInfo.isSaleEnded() ? BackgroundIds.tagSaleEnded : BackgroundIds.tagOnSale);
            tagView.setPadding(padding, 0, padding, 0);
            tagView.setGravity(Gravity.CENTER);
            // Auto-size shrinks the text from 10 sp down to 6 sp in 1 sp steps so it fits the
            // single line within the fixed width.
            tagView.setAutoSizeTextTypeUniformWithConfiguration(6, 10, 1, TypedValue.COMPLEX_UNIT_SP);
            tagContainer.addView(tagView);
        }
    }
}
