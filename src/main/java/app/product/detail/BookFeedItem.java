/*
 * Holds one recommended product for the feed list, together with its list position, its click
 * listener and a cover bitmap that starts empty. BookViewHolder reads these fields and calls
 * setCover once an image or the placeholder is ready. That call sets loaded, so later binds of the
 * same item skip the load.
 */
package app.product.detail;

import android.graphics.Bitmap;

import app.product.ProductInfo;

import java.util.Objects;

public class BookFeedItem extends ProductDetailViewItem {
    private final int position;
    private final ProductInfo info;
    private final BookClickListener listener;
    private Bitmap cover;
    private boolean loaded;

    public interface BookClickListener {
        void onSelect(ProductInfo info);
    }

    BookFeedItem(int position, ProductInfo info, BookClickListener listener) {
        this.position = position;
        this.info = info;
        this.listener = listener;
        this.cover = null;
        this.loaded = false;
    }

    @Override
    ProductDetailViewType getDetailViewType() {
        return ProductDetailViewType.RECOMMEND;
    }

    public Bitmap getCover() {
        return cover;
    }

    public int getPosition() {
        return position;
    }

    public BookClickListener getListener() {
        return listener;
    }

    public ProductInfo getInfo() {
        return info;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A null bitmap throws NullPointerException before any field changes, so loaded is never true
     * without a cover.
     */
    public void setCover(Bitmap cover) {
        this.cover = Objects.requireNonNull(cover);
        this.loaded = true;
    }
}
