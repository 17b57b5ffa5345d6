/*
 * Shows image URLs as square cells filling a quarter of the screen width each, loading every
 * bitmap through the shared ImageCacheManager. Binding clears and hides a cell, tags it with its
 * URL, starts the load, and the callback shows and fades in the bitmap only if the tag still
 * matches. Taps report the holder's adapter position to the listener.
 */
package app.image;

import app.common.AppUtils;
import app.common.DisplayUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Four-column grid of product images. Each cell is a square image view built in code; a tap
 * reports the cell's position.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

    /**
     * Receives the position from getAdapterPosition, taken at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(Integer position);
    }

    /**
     * Raw list whose elements must be String URLs, since onBindViewHolder casts them.
     */
    private final List imageUrls;
    private final OnItemClickListener listener;
    private final ImageCacheManager imageCache;
    /**
     * Fixed at construction; a later rotation does not resize the cells.
     */
    private final int cellSize;

    public ImageGridAdapter(Context context, List imageUrls, OnItemClickListener listener) {
        this.imageUrls = imageUrls;
        this.listener = listener;
        this.imageCache = ImageCacheManager.getInstance();
        // A quarter of the screen width, e.g. 270px on a 1080px screen.
        this.cellSize = DisplayUtil.getScreenSize(context).x / 4;
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // Width and height are both cellSize, so cells are square and four of them span the screen
        // width.
        image.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        String url = (String) imageUrls.get(position);
        ImageView image = holder.image;
        // The tag keeps a late image from landing in a cell recycled for another URL.
        image.setTag(url);
        // Clearing and hiding the cell removes the previous URL's image and lets the fade-in start
        // from zero alpha.
        image.setImageBitmap(null);
        image.setAlpha(0f);
        // The position is read when tapped, so it stays correct after items move.
        image.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
        imageCache.loadProduct(url, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (url.equals(image.getTag())) {
                    image.setImageBitmap(bitmap);
                    AppUtils.fadeIn(image);
                }
            }

            // A failed load leaves the cell empty and transparent until it is bound again.
            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }
}
