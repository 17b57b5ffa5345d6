/*
 * Fills a favorites row from a CoordinateListItem's Snap: brand, shop, size label, a main image
 * and a small badge image. Both images load asynchronously through the shared ImageCacheManager
 * and fade in when they arrive. Because rows are recycled, each callback compares the Snap it was
 * started for with boundSnap and drops results meant for an older bind. Taps on the row, the
 * action button and the favorite toggle all pass the Snap id to the one FavoriteItemListener given
 * at construction.
 */
package com.dranolix.app.msrc.widget.favorite;

import app.common.AppUtils;

import app.image.ImageCacheManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableImageView;

import app.snap.Snap;

import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.ResourceIds;

class FavoriteItemViewHolder extends FavoriteViewHolder {
    /**
     * Each callback receives the id of the Snap bound when the click listeners were set.
     */
    interface FavoriteItemListener {
        void onItemClick(String str);
        void onActionClick(String str);
        void onFavoriteClick(String str);
    }

    private final FavoriteItemListener listener;
    private final ImageView productImage;
    private final ImageView badgeImage;
    private final TextView titleText;
    private final TextView subtitleText;
    private final TextView priceText;
    private final CheckableImageView favoriteToggle;
    private final Button actionButton;
    /**
     * Holds the Snap from the latest bind, which the image callbacks compare by identity to detect
     * stale results.
     */
    private Snap boundSnap;

    FavoriteItemViewHolder(View view, FavoriteItemListener listener) {
        super(view);
        this.listener = listener;
        this.productImage = view.findViewById(ResourceIds.favoriteItemImage);
        this.badgeImage = view.findViewById(ResourceIds.favoriteItemBadge);
        this.titleText = view.findViewById(ResourceIds.favoriteItemTitle);
        this.subtitleText = view.findViewById(ResourceIds.favoriteItemSubtitle);
        this.priceText = view.findViewById(ResourceIds.favoriteItemPrice);
        this.favoriteToggle = view.findViewById(ResourceIds.favoriteItemToggle);
        this.actionButton = view.findViewById(ResourceIds.favoriteItemButton);
    }

    @Override
    void bind(FavoriteListItem item) {
        // Other item kinds are ignored, leaving the row's previous content and listeners in place.
        if (!(item instanceof CoordinateListItem)) {
            return;
        }

        CoordinateListItem coordinateItem = (CoordinateListItem) item;
        Snap snap = coordinateItem.getCoordinate();
        // This must be set before the loads start, so that their callbacks compare against the
        // current Snap and not the one bound before.
        boundSnap = snap;
        // The id is captured in a final local so that each click lambda keeps the id from its own
        // bind.
        final String id = snap.getId();
        ImageCacheManager imageCache = ImageCacheManager.getInstance();

        itemView.setOnClickListener(v -> handleItemClick(id, v));
        titleText.setText(snap.getBrandName());

        String subtitle = snap.getShopName();
        // An empty shop name hides the view with GONE, so it takes no space; getShopName must not
        // return null here.
        if (subtitle.isEmpty()) {
            subtitleText.setVisibility(View.GONE);
            subtitleText.setText(null);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subtitle);
        }

        priceText.setText(snap.getSizeLabel());
        // The image stays invisible until a callback sets a bitmap and fades it in, so a recycled
        // row never flashes the old picture.
        productImage.setAlpha(0.0f);

        imageCache.loadCoordinate(snap.getImage().getUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onError(Exception exception) {
                // A late answer for a coordinate this recycled row no longer shows is dropped.
                if (boundSnap != snap) {
                    return;
                }
                // On failure the bundled placeholder is shown instead, with the same width limit
                // as a loaded image.
                Bitmap bitmap = BitmapFactory.decodeResource(FavoriteItemViewHolder.this.itemView.getResources(), IdRes.imagePlaceholder);
                // Shrink to the measured view width when the bitmap is wider
                int maxWidth = FavoriteItemViewHolder.this.itemView.getMeasuredWidth();
                // For example, with a measured width of 300 and a bitmap 600 wide, the result is
                // 300 wide and Snap.scaleHeight(300) tall. If the width is 0 because the row is
                // not measured yet, the original bitmap is used unchanged.
                Bitmap result = maxWidth > 0 && maxWidth < bitmap.getWidth()
                        ? Bitmap.createScaledBitmap(bitmap, maxWidth, Snap.scaleHeight(maxWidth), false)
                        : bitmap;

                getProductImage(FavoriteItemViewHolder.this).setImageBitmap(result);
                AppUtils.fadeIn(getProductImage(FavoriteItemViewHolder.this));
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // This is the same stale-result check as in onError, so an image that arrives late
                // cannot overwrite a newer bind.
                if (boundSnap != snap) {
                    return;
                }
                int maxWidth = FavoriteItemViewHolder.this.itemView.getMeasuredWidth();
                // The same width limit applies as for the placeholder; narrower bitmaps are shown
                // at their own size.
                Bitmap result = maxWidth > 0 && maxWidth < bitmap.getWidth()
                        ? Bitmap.createScaledBitmap(bitmap, maxWidth, Snap.scaleHeight(maxWidth), false)
                        : bitmap;

                getProductImage(FavoriteItemViewHolder.this).setImageBitmap(result);
                AppUtils.fadeIn(getProductImage(FavoriteItemViewHolder.this));
            }
        });

        // The badge is hidden in the same way until its own load finishes.
        badgeImage.setAlpha(0.0f);
        imageCache.loadCoordinate(snap.getMemberImage().getThumbnailUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onError(Exception exception) {
                if (boundSnap != snap) {
                    return;
                }
                // Fall back to the bundled brand image, if there is one
                Integer resId = BrandRegistry.lookupResourceId(snap.getBusinessCode());
                // With no brand image the badge is cleared and, never faded in, stays at alpha 0.
                if (resId == null) {
                    getBadgeImage(FavoriteItemViewHolder.this).setImageBitmap(null);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(FavoriteItemViewHolder.this.itemView.getResources(), resId);
                    getBadgeImage(FavoriteItemViewHolder.this).setImageBitmap(bitmap);
                    AppUtils.fadeIn(getBadgeImage(FavoriteItemViewHolder.this));
                }
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                if (boundSnap != snap) {
                    return;
                }
                getBadgeImage(FavoriteItemViewHolder.this).setImageBitmap(bitmap);
                AppUtils.fadeIn(getBadgeImage(FavoriteItemViewHolder.this));
            }
        });

        // Both buttons get fresh listeners on each bind, so they always report the current id.
        actionButton.setOnClickListener(v -> handleActionClick(id, v));
        favoriteToggle.setOnClickListener(v -> handleFavoriteClick(id, v));
    }

    private void handleItemClick(String id, View v) {
        listener.onItemClick(id);
    }

    private void handleActionClick(String id, View v) {
        listener.onActionClick(id);
    }

    private void handleFavoriteClick(String id, View v) {
        listener.onFavoriteClick(id);
    }

    /**
     * These static accessors give the anonymous callbacks access to the private image views.
     */
    static ImageView getProductImage(FavoriteItemViewHolder viewHolder) {
        return viewHolder.productImage;
    }

    static ImageView getBadgeImage(FavoriteItemViewHolder viewHolder) {
        return viewHolder.badgeImage;
    }
}
