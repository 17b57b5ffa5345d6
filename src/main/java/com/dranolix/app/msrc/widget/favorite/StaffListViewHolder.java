/*
 * Fills a favorites staff cell from a StaffListItem: name, an optional shop subtitle, a size
 * label, and clicks on the cell and favorite icon routed to a StaffListListener. The picture comes
 * from a bitmap already cached on the MemberImage, otherwise from an asynchronous loadCoordinate
 * call, and falls back to a brand placeholder when the URL is empty or loading fails.
 * boundImageUrl is shared between bind and the callbacks so that results for an earlier binding
 * are not shown.
 */
package com.dranolix.app.msrc.widget.favorite;

import app.common.AppUtils;

import app.image.ImageCacheManager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableImageView;

import app.snap.Member;
import app.snap.MemberImage;

import app.config.BrandRegistry;
import app.config.ResourceIds;

class StaffListViewHolder extends FavoriteViewHolder {
    private final StaffListListener listener;
    private final ImageCacheManager imageLoader;
    private final ImageView imageView;
    private final TextView nameView;
    private final TextView subtitleView;
    private final TextView roleView;
    private final CheckableImageView favoriteIcon;
    /**
     * Compared with equals, so two members with the same URL both accept the same late result.
     */
    private String boundImageUrl;

    StaffListViewHolder(View itemView, StaffListListener listener) {
        super(itemView);

        this.listener = listener;
        imageLoader = ImageCacheManager.getInstance();

        imageView = itemView.findViewById(ResourceIds.favoriteStaffImage);
        nameView = itemView.findViewById(ResourceIds.favoriteStaffName);
        subtitleView = itemView.findViewById(ResourceIds.favoriteStaffSubtitle);
        roleView = itemView.findViewById(ResourceIds.favoriteStaffRole);
        favoriteIcon = itemView.findViewById(ResourceIds.favoriteStaffFavorite);
    }

    @Override
    void bind(FavoriteListItem item) {
        if (!(item instanceof StaffListItem)) {
            return;
        }

        StaffListItem staffListItem = (StaffListItem)item;
        final Member member = staffListItem.getItem();

        String memberId = member.getId();
        // Each bind replaces the previous click listener, so a recycled cell never reports an old
        // member id.
        itemView.setOnClickListener(v -> onItemClick(memberId, v));

        nameView.setText(member.getBrandName());

        // 店舗名
        String shopName = member.getShopName();
        // shopName must be non-null. An empty name hides the subtitle and clears its old text.
        if (shopName.isEmpty()) {
            subtitleView.setVisibility(View.GONE);
            subtitleView.setText(null);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(shopName);
        }

        roleView.setText(member.getSizeLabel());

        favoriteIcon.setOnClickListener(view -> onFavoriteClick(memberId, view));

        // hidden until the image is set, then faded in
        imageView.setAlpha(0f);

        MemberImage memberImage = member.getImage();
        String imageUrl = memberImage.getUrl640();
        // Assigned before branching, so the cached and empty-URL paths also cancel the display of
        // any load still pending from the previous bind.
        boundImageUrl = imageUrl;
        // An empty URL shows the placeholder. fadeIn still runs when no placeholder was found, and
        // the view is then simply empty.
        if (imageUrl.isEmpty()) {
            loadPlaceholderImage(member);
            AppUtils.fadeIn(imageView);
        } else {
            // reuse the bitmap cached on the image, otherwise load and cache it
            Bitmap bitmap = memberImage.getBitmap();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                AppUtils.fadeIn(imageView);
            } else {
                imageLoader.loadCoordinate(imageUrl, new ImageCacheManager.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The bitmap is cached on the MemberImage before the stale check, so even
                        // a late result lets the next bind of this member take the cached path.
                        memberImage.setBitmap(bitmap);
                        if (!imageUrl.equals(boundImageUrl)) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                        AppUtils.fadeIn(imageView);
                    }

                    @Override
                    public void onError(Exception ex) {
                        if (!imageUrl.equals(boundImageUrl)) {
                            return;
                        }
                        loadPlaceholderImage(member);
                        AppUtils.fadeIn(imageView);
                    }
                });
            }
        }
    }

    private void onItemClick(String memberId, View v) {
        listener.onItemAction(memberId);
    }

    private void onFavoriteClick(String memberId, View v) {
        listener.onFavoriteAction(memberId);
    }

    private void loadPlaceholderImage(Member member) {
        // When no resource is registered for the business code, the image is cleared.
        Integer editorIconId = BrandRegistry.lookupResourceId(member.getBusinessCode());
        if (editorIconId != null) {
            Resources resources = itemView.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources, editorIconId);

            // scale down to a square of the cell width when the bitmap is wider
            int width = itemView.getMeasuredWidth();
            // For example, a 300px cell with a 600px bitmap gives 300x300. An unmeasured cell
            // (width 0) keeps the original size.
            if (width > 0 && width < bitmap.getWidth()) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
            }

            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(null);
        }
    }


    /**
     * Receives the two cell actions, each identified only by the member id.
     */
    static interface StaffListListener {
        void onItemAction(String memberId);
        void onFavoriteAction(String memberId);
    }
}
