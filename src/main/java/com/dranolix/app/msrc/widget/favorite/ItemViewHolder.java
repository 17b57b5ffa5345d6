/*
 * Fills a favorites cell from a FavoriteProductItem: brand, product name, color and size, price,
 * discount, an optional badge and a thumbnail, with clicks routed to an ItemActionListener. The
 * thumbnail comes from ImageCacheManager, or from a bundled placeholder when there is no URL or
 * the load fails. Loading is asynchronous, so bind records the product in boundProduct before
 * starting it, and the callbacks compare against that field to drop results for a product the
 * recycled cell no longer shows.
 */
package com.dranolix.app.msrc.widget.favorite;

import app.common.AppUtils;

import app.image.ImageCacheManager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableImageView;

import app.product.Product;

import app.config.IdRes;
import app.config.ResourceIds;

class ItemViewHolder extends FavoriteViewHolder {
    private final ItemActionListener listener;

    private final ImageView imageView;
    private final TextView rankView;
    private final TextView nameView;
    private final TextView departmentView; // 商品名
    private final TextView roleView; // 色・サイズ
    private final TextView statusView; // 金額
    private final TextView countView;
    private final CheckableImageView favoriteIcon;
    private final Button detailButton;
    /**
     * Compared by reference in the image callbacks. It is set even on the no-variation path, so a
     * load still pending for an earlier product is dropped there too.
     */
    private Product boundProduct;

    ItemViewHolder(View itemView, ItemActionListener listener) {
        super(itemView);

        this.listener = listener;

        imageView = itemView.findViewById(ResourceIds.favoriteItemImage);
        rankView = itemView.findViewById(ResourceIds.favoriteItemRank);
        nameView = itemView.findViewById(ResourceIds.favoriteItemName);
        departmentView = itemView.findViewById(ResourceIds.favoriteItemDepartment);
        roleView = itemView.findViewById(ResourceIds.favoriteItemRole);
        statusView = itemView.findViewById(ResourceIds.favoriteItemStatus);
        countView = itemView.findViewById(ResourceIds.favoriteItemCount);
        favoriteIcon = itemView.findViewById(ResourceIds.favoriteItemFavorite);
        detailButton = itemView.findViewById(ResourceIds.favoriteItemDetail);
    }

    @Override
    void bind(FavoriteListItem item) {
        // Items of any other type leave the cell exactly as it was.
        if (!(item instanceof FavoriteProductItem)) {
            return;
        }

        FavoriteProductItem productItem = (FavoriteProductItem)item;
        final Product product = productItem.getProduct();
        boundProduct = product;

        final String productId = product.getProductId();
        final String variationId = product.getVariationId();

        // Without a variation id the cell is cleared, including its previous text, image
        // and click listeners.
        if (variationId == null) {
            itemView.setOnClickListener(null);
            detailButton.setOnClickListener(null);
            favoriteIcon.setOnClickListener(null);
            nameView.setText(null);
            departmentView.setText(null);
            roleView.setText(null);
            statusView.setText(null);
            countView.setText(null);
            rankView.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
            return;
        }

        // the whole cell is clickable only for badge type 0
        Integer badgeType = product.getBadgeType();
        // A null or nonzero badge type leaves the whole cell unclickable. For example, with badge
        // type 2 only the detail button and the favorite icon react.
        if (badgeType != null && badgeType == 0) {
            itemView.setOnClickListener(view -> onItemClick(productId, view));
        } else {
            itemView.setOnClickListener(null);
        }

        nameView.setText(product.getBrandName());
        departmentView.setText(product.getProductName());
        roleView.setText(product.getColorAndSizeName());
        statusView.setText(product.getPriceLabel());
        countView.setText(product.getDiscountLabel());

        // the badge is a string resource id
        Integer variationBadge = product.getVariationBadge();
        if (variationBadge == null) {
            rankView.setVisibility(View.GONE);
        } else {
            rankView.setVisibility(View.VISIBLE);
            rankView.setText(variationBadge);
        }

        // hidden until the image is set, then faded in
        imageView.setAlpha(0f);

        final String imageUrl = product.getThumbnailUrl();
        if (imageUrl == null) {
            // On this path the handlers reach the same listener methods as on the loaded path:
            // onInfoClick also calls onDetailAction, and onLinkClick also calls onMarkAction.
            loadPlaceholderImage();

            detailButton.setOnClickListener(view -> onInfoClick(product, view));
            favoriteIcon.setOnClickListener(view -> onLinkClick(productId, variationId, view));
        } else {
            ImageCacheManager.getInstance().loadProduct(imageUrl, new ImageCacheManager.ImageCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // A late answer for a product this recycled cell no longer shows is dropped.
                    if (boundProduct != product) {
                        return;
                    }
                    // Scaling happens only when the cell is measured and narrower than the bitmap.
                    // For example, a 360px cell and a 720px bitmap give a 360px-wide bitmap with
                    // height Product.calculateHeight(360). Before layout the width is 0 and the
                    // full bitmap is used.
                    int width = itemView.getMeasuredWidth();
                    if (width > 0 && width < bitmap.getWidth()) {
                        int height = Product.calculateHeight(width);
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    }
                    imageView.setImageBitmap(bitmap);
                    AppUtils.fadeIn(imageView);
                }

                @Override
                public void onError(Exception ex) {
                    if (boundProduct != product) {
                        return;
                    }
                    // A failed load falls back to the placeholder, which also fades the image in.
                    loadPlaceholderImage();
                }
            });

            // The handlers are attached right away, before the image arrives, so the buttons work
            // while loading.
            detailButton.setOnClickListener(view -> onDetailClick(product, view));
            favoriteIcon.setOnClickListener(view -> onMarkClick(productId, variationId, view));
        }
    }

    /**
     * Forwards only the product id. The cell is clickable only for badge type 0.
     */
    private void onItemClick(String productId, View view) {
        listener.onProductAction(productId);
    }

    private void onInfoClick(Product product, View view) {
        listener.onDetailAction(product);
    }

    private void onLinkClick(String productId, String variationId, View view) {
        listener.onMarkAction(productId, variationId);
    }

    private void onDetailClick(Product product, View view) {
        listener.onDetailAction(product);
    }

    private void onMarkClick(String productId, String variationId, View view) {
        listener.onMarkAction(productId, variationId);
    }

    /**
     * Decodes the placeholder from resources on every call and applies the same width rule as
     * onLoaded.
     */
    private void loadPlaceholderImage() {
        Resources resources = itemView.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, IdRes.productPlaceholder);

        // scale down to the cell width when the bitmap is wider
        int width = itemView.getMeasuredWidth();
        if (width > 0 && width < bitmap.getWidth()) {
            int height = Product.calculateHeight(width);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }

        imageView.setImageBitmap(bitmap);
        AppUtils.fadeIn(imageView);
    }

    /**
     * Receives the three cell actions: the favorite icon, the whole cell and the detail button.
     */
    static interface ItemActionListener {
        void onMarkAction(String productId, String variationId);
        void onProductAction(String productId);
        void onDetailAction(Product product);
    }
}
