/*
 * Gallery list entry for one product image URL that also caches the thumbnail bitmap once
 * ItemViewHolder has fetched it, so rebinding a recycled cell skips the download.
 */
package app.gallery.ui;

import android.graphics.Bitmap;

import app.product.ProductImage;

public class ImageItem extends ListItem {

    public static ImageItem of(ProductImage productImage) {
        String url = productImage.getImageUrl();
        return new ImageItem(url);
    }

    private final String url;

    private Bitmap bitmap;

    /**
     * Kept apart from bitmap because a null bitmap can still count as loaded, as when the URL is
     * empty and the holder stores null to stop retrying.
     */
    private boolean loaded;

    private ImageItem(String url) {
        this.url = url;
        this.bitmap = null;
        this.loaded = false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.loaded = true;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
