package app.product.variant;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.common.DisplayUtil;
import app.image.ImageCacheManager;
import app.product.ColorVariant;

/**
 * Colour strip of the detail card: one cell per colour variation, its image with the colour name
 * below. With more than one colour the strip loops, so it can scroll on in both directions; a tap
 * reports the colour's index in the variation list.
 */
public class ProductVariantAdapter extends RecyclerView.Adapter<ProductVariantAdapter.VariantViewHolder> {

    public interface VariantListener {
        void onVariantSelected(int position);
    }

    private final Context context;
    private final List variations;
    private final VariantListener listener;

    public ProductVariantAdapter(Context context, List variations, VariantListener listener) {
        this.context = context;
        this.variations = variations;
        this.listener = listener;
    }

    /**
     * The number of colours; getItemCount is larger when the strip loops.
     */
    public int getRealItemCount() {
        return variations == null ? 0 : variations.size();
    }

    /**
     * A position near the middle of the looping range that shows the first colour, so the strip
     * can be scrolled back as far as forward. Without looping it is 0.
     */
    public int getInitialPosition() {
        int realCount = getRealItemCount();
        if (realCount <= 1) {
            return 0;
        }
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % realCount;
    }

    @Override
    public int getItemCount() {
        int realCount = getRealItemCount();
        return realCount <= 1 ? realCount : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public VariantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int imageSize = (int) DisplayUtil.dpToPx(60, context);
        int padding = (int) DisplayUtil.dpToPx(4, context);

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(padding, padding, padding, padding);
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new LinearLayout.LayoutParams(imageSize, imageSize));

        TextView nameView = new TextView(context);
        nameView.setTextSize(10F);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setMaxWidth(imageSize);
        cell.addView(nameView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new VariantViewHolder(cell, imageView, nameView);
    }

    @Override
    public void onBindViewHolder(@NonNull VariantViewHolder holder, int position) {
        int realPosition = position % getRealItemCount();
        holder.bind((ColorVariant) variations.get(realPosition), realPosition);
    }

    class VariantViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;

        VariantViewHolder(LinearLayout cell, ImageView imageView, TextView nameView) {
            super(cell);
            this.imageView = imageView;
            this.nameView = nameView;
        }

        void bind(ColorVariant variant, int realPosition) {
            nameView.setText(variant.getColorName());
            itemView.setOnClickListener(view -> listener.onVariantSelected(realPosition));

            // A recycled cell may be bound again before the image arrives, so the bitmap is set
            // only while the cell still shows this colour.
            String imageUrl = variant.getImageUrl();
            imageView.setTag(imageUrl);
            imageView.setImageBitmap(null);
            if (imageUrl == null || imageUrl.isEmpty()) {
                return;
            }
            ImageCacheManager.getInstance().loadProduct(imageUrl, new ImageCacheManager.ImageCallback() {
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
