/*
 * Feeds a horizontal RecyclerView with one cell per colour variation, built in code rather than
 * inflated: an 80dp image above two small text lines. With two or more colours, getItemCount
 * reports Integer.MAX_VALUE and onBindViewHolder folds every position back into the colour list by
 * modulo, so the list appears endless. getInitialPosition gives a starting point far from both
 * ends that lands on the first colour. Each bind fills the texts at once and fetches the image
 * through ImageCacheManager, using the view tag to drop results that arrive after the cell was
 * reused.
 */
package app.product.image;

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
import java.util.Locale;

import app.common.DisplayUtil;
import app.image.ImageCacheManager;
import app.product.ColorVariant;
import app.product.ProductVariant;
import app.product.SkuItem;

/**
 * Thumbnail strip of the detail card: one cell per colour variation with its image, the colour
 * name and one stock line per size ("M：残り2点"). With more than one colour the strip loops.
 */
public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ImageViewHolder> {

    private final Context context;
    /**
     * variations holds ColorVariant objects and skus holds SkuItem objects; both are cast on use
     * and are kept by reference.
     */
    private final List variations;
    private final List skus;

    public ProductImageAdapter(Context context, List variations, List skus) {
        this.context = context;
        this.variations = variations;
        this.skus = skus;
    }

    /**
     * The number of colours; getItemCount is larger when the strip loops.
     */
    public int getRealItemCount() {
        return variations.size();
    }

    /**
     * A position near the middle of the looping range that shows the first colour. Without
     * looping it is 0.
     */
    public int getInitialPosition() {
        int realCount = getRealItemCount();
        if (realCount <= 1) {
            return 0;
        }
        // Half of Integer.MAX_VALUE is 1073741823, and rounding it down to a multiple of the count
        // makes position % count zero. With 4 colours, 1073741823 % 4 = 3, so the result is
        // 1073741820, which binds colour 0.
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % realCount;
    }

    @Override
    public int getItemCount() {
        int realCount = getRealItemCount();
        // Zero or one colour gives the exact count, so a single colour is not repeated and an
        // empty list shows nothing; the modulo in onBindViewHolder is therefore never reached with
        // a zero count.
        return realCount <= 1 ? realCount : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Image size and padding are given in dp and converted to pixels for the current display.
        int imageSize = (int) DisplayUtil.dpToPx(80, context);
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
        // Both text lines are capped at the image width, so a long colour name or stock line wraps
        // under the image instead of widening the cell.
        nameView.setMaxWidth(imageSize);
        cell.addView(nameView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView stockView = new TextView(context);
        stockView.setTextSize(10F);
        stockView.setMaxWidth(imageSize);
        cell.addView(stockView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The child views are handed to the holder directly, so bind never has to look them up.
        return new ImageViewHolder(cell, imageView, nameView, stockView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Maps the looping position to a colour: with 3 colours, position 7 binds 7 % 3 = 1, the
        // second colour.
        holder.bind((ColorVariant) variations.get(position % getRealItemCount()));
    }

    /**
     * One line per size of the colour: the size name and the stock label of its SKU. A size
     * without a matching SKU is left out.
     */
    private String buildStockText(ColorVariant variant) {
        List sizes = variant.getSizes();
        if (sizes == null) {
            // Returns null rather than empty text when the colour has no size list; sizes that all
            // lack a SKU give an empty string.
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Object sizeObj : sizes) {
            ProductVariant size = (ProductVariant) sizeObj;
            String variationId = size == null ? null : size.getVariationId();
            if (variationId == null) {
                continue;
            }
            for (Object skuObj : skus) {
                SkuItem sku = (SkuItem) skuObj;
                // Only the first SKU matching the size's variation id is used; the break keeps a
                // second match from adding another line for the same size.
                if (sku.matchesVariationId(variationId)) {
                    // A newline is added only before the second and later lines, so the text has
                    // no leading or trailing break.
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(String.format(Locale.US, "%s：%s", size.getSizeName(), sku.getStockLabel()));
                    break;
                }
            }
        }
        return text.toString();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView stockView;

        ImageViewHolder(LinearLayout cell, ImageView imageView, TextView nameView, TextView stockView) {
            super(cell);
            this.imageView = imageView;
            this.nameView = nameView;
            this.stockView = stockView;
        }

        void bind(ColorVariant variant) {
            nameView.setText(variant.getColorName());
            stockView.setText(buildStockText(variant));

            // The bitmap is set only while the recycled cell still shows this colour.
            String imageUrl = variant.getImageUrl();
            // The tag records which URL this cell now expects. It is set before the early return,
            // so a late callback for an earlier URL no longer matches.
            imageView.setTag(imageUrl);
            // Clearing first keeps the previous colour's image from showing while the new one
            // loads, or when this colour has no image.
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

                // On a failed load the cell keeps the cleared, empty image.
                @Override
                public void onError(Exception ex) {
                }
            });
        }
    }
}
