/*
 * Shows a color variant's name and image in a list row. bind hides the image and asks the image
 * cache for the variant's image URL. On load, or with a fallback image on error, it fades in the
 * bitmap, scaled down to the row width when the bitmap is wider. The field boundColor records the
 * variant last bound, so a late callback for a row that has since been recycled is dropped.
 */
package app.searchresult;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.config.IdRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.ColorVariant;
import app.product.Product;

/**
 * カラーとサイズのホルダー
 */
class ColorViewHolder extends CellViewHolder {
    /** 画像のビュー */
    private final ImageView imageView;
    /** カラー名のテキスト */
    private final TextView nameText;
    /** 表示中のカラー */
    private ColorVariant boundColor;

    /**
     * コンストラクタ
     *
     * @param view セルのビュー
     */
    ColorViewHolder(View view) {
        super(view);

        this.imageView = view.findViewById(ResourceIds.colorImage);
        this.nameText = view.findViewById(ResourceIds.colorNameText);
    }

    @Override
    void bind(CellItem item) {
        if (!(item instanceof ColorItem)) {
            return;
        }
        ColorItem colorItem = (ColorItem) item;
        final ColorVariant color = colorItem.getColor();
        this.boundColor = color;
        // Starts the image transparent so the fade-in in showBitmap is visible and a recycled row
        // does not show its previous image while loading.
        this.imageView.setAlpha(0f);
        ImageCacheManager.getInstance().loadCoordinate(color.getImageUrl(), new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            @Override
            public void onError(Exception e) {
                showBitmap(BitmapFactory.decodeResource(itemView.getResources(), IdRes.noImage));
            }

            private void showBitmap(Bitmap bitmap) {
                // Compares by reference. If the holder was rebound to another variant while the
                // image loaded, this result belongs to the old row and is discarded.
                if (boundColor != color) {
                    return;
                }
                int parentWidth = itemView.getMeasuredWidth();
                Bitmap bitmap1 = bitmap;
                // Only downscales. For example, with a 360 px row and a 600 px bitmap, the image
                // becomes 360 wide with height Product.calculateHeight(360). An unmeasured row
                // (width 0) keeps the original bitmap.
                if (parentWidth > 0 && parentWidth < bitmap.getWidth()) {
                    bitmap1 = Bitmap.createScaledBitmap(
                            bitmap1,
                            parentWidth,
                            Product.calculateHeight(parentWidth),
                            false
                    );
                }
                imageView.setImageBitmap(bitmap1);
                AppUtils.fadeIn(imageView);
            }
        });
        this.nameText.setText(color.getColorName());
    }
}
