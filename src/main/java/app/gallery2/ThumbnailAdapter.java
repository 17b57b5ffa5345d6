package app.gallery2;

import app.common.DisplayUtil;
import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.Banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Gallery grid adapter.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to Banner when bound, so any other element type throws
     * ClassCastException.
     */
    private List           items;
    private OnItemClickListener listener;
    private ImageCacheManager   imageCache;
    private LayoutInflater      inflater;
    private int                 imageSize;
    private int                 columnWidth;

    public interface OnItemClickListener {
        void onItemClick(Banner banner);
    }

    public ThumbnailAdapter(Context context, List dataObjects, OnItemClickListener listener) {
        android.graphics.Point screenSize = DisplayUtil.getScreenSize(context);
        columnWidth = screenSize.x;
        // Integer half of the screen width, less dpToPx(24), truncated to int. With a 1080 px
        // screen and dpToPx(24) = 72, this is 540 − 72 = 468 px.
        imageSize   = (int) (columnWidth / 2
                - DisplayUtil.dpToPx(24.0F, context));
        imageCache  = ImageCacheManager.getInstance();

        inflater            = LayoutInflater.from(context);
        items     = dataObjects;
        this.listener       = listener;
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;

        ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds.thumbnail_image);
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(LayoutRes.thumbnail_item, parent, false);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Every cell is created as a square of imageSize on both sides.
        lp.height = lp.width = imageSize;
        return new ThumbnailHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns ThumbnailHolder.
        bindThumbnail((ThumbnailHolder) holder, position);
    }

    public void bindThumbnail(ThumbnailHolder card, int position) {
        Banner banner     = (Banner) items.get(position);

        // Resize the ImageView to the calculated grid column width
        ViewGroup.LayoutParams lp = card.thumbnail.getLayoutParams();
        lp.height = lp.width = imageSize;

        // View-recycling guard: tag the ImageView with the current ID.
        // When onLoaded fires asynchronously, it checks this tag.
        // If the ViewHolder has been recycled for a different item, the tag
        // won't match and the stale bitmap is discarded.
        String bannerId = banner.getBannerId();
        // The callback compares against this tag, so it has to be set before the load starts.
        card.thumbnail.setTag(bannerId);

        if (banner.isBitmapLoaded()) {
            // Bitmap is already available - display immediately and set listener
            card.thumbnail.setImageBitmap(banner.getBitmap());
            card.thumbnail.setOnClickListener(v -> onItemClicked(banner, v));

        } else {
            // Bitmap not yet loaded - clear the image, load async
            card.thumbnail.setImageBitmap(null);
            // A thumbnail stays unclickable until its bitmap arrives. If loading fails, onError
            // leaves it that way.
            card.thumbnail.setOnClickListener(null); // remove any previous listener

            imageCache.loadBanner(banner.getImageUrl(), new ImageCacheManager.ImageCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // Guard: if this ViewHolder was recycled for another item
                    // while we were loading, the tag no longer matches.
                    // Discard the bitmap and don't touch the recycled ImageView.
                    if (!card.thumbnail.getTag().equals(bannerId)) {
                        banner.clearBitmap();
                        return;
                    }

                    // Tag still matches - safe to apply bitmap
                    if (imageSize < bitmap.getWidth()) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false);
                    }
                    // Storing the bitmap on the banner lets the next bind take the immediate
                    // branch.
                    banner.setBitmap(bitmap);
                    card.thumbnail.setImageBitmap(bitmap);
                    card.thumbnail.setOnClickListener(v -> onItemClicked(banner, v));
                    // The fade runs only after an asynchronous load, never for a bitmap the banner
                    // already held.
                    card.thumbnail.startAnimation(AnimationUtils.loadAnimation(
                            card.thumbnail.getContext(), AttrIds.thumbnail_animation));
                }

                @Override
                public void onError(Exception e) {
                    banner.clearBitmap();
                }
            });
        }
    }

    private void onItemClicked(Banner banner, View view) {
        listener.onItemClick(banner);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
