/*
 * Shows one gallery entry in a thumbnail ImageView and forwards taps on it to the adapter's
 * callback. For a FileItem it sets a fixed movie icon; for an ImageItem it shows the cached bitmap
 * or starts an asynchronous thumbnail load through ImageCacheManager. Because RecyclerView reuses
 * holders, boundItem records the current entry so a late load result for an earlier entry does not
 * overwrite the cell. The static accessors give the anonymous callback the view and animation.
 */
package app.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AttrIds;
import app.config.IdRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;

class ItemViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {

        void onItemClick(ListItem item);

    }

    private final Listener listener;

    private ImageView imageView;

    /**
     * Updated on every bind; the load callbacks compare against it to detect that the holder was
     * recycled for a different entry before the result arrived.
     */
    private ListItem boundItem;

    private final Animation fadeAnimation;

    ItemViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listener = listener;
        this.fadeAnimation = AnimationUtils.loadAnimation(itemView.getContext(), AttrIds.fadeIn);
        this.imageView = itemView.findViewById(ResourceIds.thumbnail);
    }

    private void onClick(ListItem item, View view) {
        listener.onItemClick(item);
    }

    void bind(ListItem item) {

        Context context = itemView.getContext();
        if (context == null) return;

        boundItem = item;
        // The listener is replaced on each bind so the lambda captures the entry now shown, not
        // one from an earlier binding.
        imageView.setOnClickListener((view) -> ItemViewHolder.this.onClick(item, view));

        if (item instanceof ImageItem) {
            ImageItem imageItem = (ImageItem)item;
            if (imageItem.isLoaded()) {
                imageView.setImageBitmap(imageItem.getBitmap());
            } else {
                String url = imageItem.getUrl();
                // An empty or null URL is stored as loaded with a null bitmap, so later binds show
                // a blank cell without attempting a load again.
                if (url == null || url.isEmpty()) {
                    imageItem.setBitmap(null);
                    imageView.setImageBitmap(null);
                } else {
                    // Cleared first so a recycled cell does not keep showing the previous entry's
                    // picture while the new thumbnail loads.
                    imageView.setImageBitmap(null);
                    // Every ".jpg" in the URL is replaced, so "a/b.jpg" requests "a/b-120.jpg"; a
                    // URL without ".jpg" is requested unchanged.
                    String urlThumb = url.replace(".jpg", "-120.jpg");
                    ImageCacheManager.getInstance().loadProduct(urlThumb, new ImageCacheManager.ImageCallback() {

                        @Override
                        public void onError(Exception ex) {
                            // Only the view is touched on error; the entry stays unloaded, so the
                            // next bind of it tries the download again.
                            if (ItemViewHolder.this.boundItem != imageItem) return;
                            Bitmap dummy = BitmapFactory.decodeResource(itemView.getResources(), IdRes.noImage);
                            getImageView(ItemViewHolder.this).setImageBitmap(dummy);
                            getImageView(ItemViewHolder.this).startAnimation(getFadeAnimation(ItemViewHolder.this));

                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // The bitmap is cached on the entry before the recycle check, so even
                            // a stale result saves a later bind from loading it again.
                            imageItem.setBitmap(bitmap);
                            if (ItemViewHolder.this.boundItem != imageItem) return;
                            getImageView(ItemViewHolder.this).setImageBitmap(bitmap);
                            getImageView(ItemViewHolder.this).startAnimation(getFadeAnimation(ItemViewHolder.this));
                        }

                    });


                }
            }

        } else if (item instanceof FileItem) {
            imageView.setImageResource(IdRes.movieIcon);
        }

    }

    static Animation getFadeAnimation(ItemViewHolder instance) {
        return instance.fadeAnimation;
    }

    static ImageView getImageView(ItemViewHolder instance) {
        return instance.imageView;
    }

}
