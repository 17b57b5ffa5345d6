package coordinate;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.image.ImageCacheManager;
import app.product.ColorVariant;
import app.product.Product2;
import app.product.ProductVariant;
import app.snap.ProductItem;
import app.snap.Snap;

/**
 * Thumbnail grid of staff coordinates for one product. Each cell shows the snap image, the staff
 * nick name with height, and the size of the product worn. A tap reports the snap id.
 */
public class CoordinateSnapAdapter extends RecyclerView.Adapter<CoordinateSnapAdapter.SnapViewHolder> {

    public interface OnSnapClickListener {
        void onSnapClick(String snapId);
    }

    private final Product2 product;
    private final List<CoordinateSnapItem> items;
    private final OnSnapClickListener listener;

    public CoordinateSnapAdapter(Product2 product, List<CoordinateSnapItem> items, OnSnapClickListener listener) {
        this.product = product;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SnapViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(context);
        // The height follows the bitmap's aspect ratio at the column width.
        imageView.setAdjustViewBounds(true);
        cell.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView nameView = new TextView(context);
        cell.addView(nameView);
        TextView sizeView = new TextView(context);
        cell.addView(sizeView);

        return new SnapViewHolder(cell, imageView, nameView, sizeView);
    }

    @Override
    public void onBindViewHolder(@NonNull SnapViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The product's name for the worn size code, or the code itself when the product does not list
     * it. Empty when the snap has no item of this product.
     */
    private String wornSizeName(CoordinateSnapItem item) {
        ProductItem wornItem = item.getWornItem();
        if (wornItem == null || wornItem.getSizeCode() == null) {
            return "";
        }
        List colors = product.getVariations();
        if (colors != null) {
            for (Object color : colors) {
                List sizes = ((ColorVariant) color).getSizes();
                if (sizes == null) {
                    continue;
                }
                for (Object size : sizes) {
                    ProductVariant variant = (ProductVariant) size;
                    if (wornItem.getSizeCode().equals(variant.getSizeCode()) && variant.getSizeName() != null) {
                        return variant.getSizeName();
                    }
                }
            }
        }
        return wornItem.getSizeCode();
    }

    class SnapViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView sizeView;

        SnapViewHolder(LinearLayout cell, ImageView imageView, TextView nameView, TextView sizeView) {
            super(cell);
            this.imageView = imageView;
            this.nameView = nameView;
            this.sizeView = sizeView;
        }

        void bind(CoordinateSnapItem item) {
            Snap snap = item.getSnap();
            nameView.setText(snap.getSizeLabel());
            sizeView.setText(wornSizeName(item));
            itemView.setOnClickListener(view -> listener.onSnapClick(snap.getId()));

            // A recycled cell may be bound to another snap before the image arrives, so the bitmap
            // is set only while the cell still shows this snap.
            String imageUrl = snap.getImage().getUrl320();
            imageView.setTag(imageUrl);
            imageView.setImageBitmap(null);
            ImageCacheManager.getInstance().loadCoordinate(imageUrl, new ImageCacheManager.ImageCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (imageUrl.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(Exception ex) {
                }
            });
        }
    }
}
