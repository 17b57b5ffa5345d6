/*
 * Binds a product row: text comes straight from the ItemCell and its ShopStock, while the image
 * comes from the cell, a placeholder, or ImageCacheManager. Loaded images are scaled down to the
 * cell's measured width and stored back on the cell. boundCell tracks the latest cell, so
 * callbacks for an earlier binding still store their result but do not touch the reused views.
 */
package app.list.cells;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.config.DrawableIds;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.Product;
import app.product.ShopStock;

import java.util.Locale;

class ItemCellHolder extends CellHolder {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView colorView;
    private final TextView sizeView;
    private final TextView brandView;
    private final TextView priceView;
    private ItemCell boundCell;

    ItemCellHolder(View view) {
        super(view);
        this.imageView = view.findViewById(ResourceIds.itemImage);
        this.titleView = view.findViewById(ResourceIds.itemTitle);
        this.subtitleView = view.findViewById(ResourceIds.itemSubtitle);
        this.colorView = view.findViewById(ResourceIds.itemColor);
        this.sizeView = view.findViewById(ResourceIds.itemSize);
        this.brandView = view.findViewById(ResourceIds.itemBrand);
        this.priceView = view.findViewById(ResourceIds.itemPrice);
    }

    /**
     * Shrinks only. A width of 0 means the view is not measured yet, and the bitmap is returned as
     * is, as is any bitmap no wider than the cell. For a 1080-pixel image in a 360-pixel cell, the
     * result is 360 wide with the height that Product.calculateHeight gives.
     */
    private Bitmap scaleToWidth(Bitmap b) {
        // セルの幅を取得
        int w = itemView.getMeasuredWidth();
        // この時点で幅が決まっていない場合
        if (w == 0) {
            return b;
        } else if (w >= b.getWidth()) {
            // すでにより大きい場合は縮小しない
            return b;
        } else {
            // 商品画像の縦横の比率を維持してサイズを変更
            int h = Product.calculateHeight(w);
            return Bitmap.createScaledBitmap(b, w, h, false);
        }
    }

    private void showPlaceholder(ImageView v) {
        // The placeholder is decoded from resources on every call and scaled like a loaded image.
        Bitmap b = BitmapFactory.decodeResource(itemView.getResources(), DrawableIds.itemPlaceholder);
        v.setImageBitmap(scaleToWidth(b));
    }

    private void loadImage(ItemCell c) {
        ImageCacheManager m = ImageCacheManager.getInstance();
        String p = c.getCode();
        Bitmap b = c.getImage();
        // Recorded here and before any branch, so the cached and placeholder paths also stop an
        // older callback from changing these views.
        boundCell = c;

        if (b != null) { // すでに画像が読み込まれている場合
            imageView.setImageBitmap(b);
            AppUtils.fadeIn(imageView);
        } else if (p == null) {
            showPlaceholder(imageView);
            AppUtils.fadeIn(imageView);
        } else {
            // Clears the image left from a previous binding while the load runs.
            imageView.setImageDrawable(null);
            m.loadProduct(p, new ImageCacheManager.ImageCallback() {
                @Override
                public void onLoaded(Bitmap b) {
                    // 横幅に合わせて画像サイズを変更
                    b = scaleToWidth(b);
                    // セルに設定
                    c.setImage(b);
                    if (boundCell != c) {
                        return;
                    }
                    imageView.setImageBitmap(b);
                    AppUtils.fadeIn(imageView);
                }

                // A failed load leaves the cell's image null, so the next bind tries again.
                @Override
                public void onError(Exception e) {
                    if (boundCell != c) {
                        return;
                    }
                    showPlaceholder(imageView);
                    AppUtils.fadeIn(imageView);
                }
            });
        }
    }

    @Override
    void bind(ListCell l) {
        if (!(l instanceof ItemCell)) {
            return;
        }

        ItemCell c = (ItemCell) l;
        ShopStock d = c.getDetail();

        // 画像を読み込み
        loadImage(c);
        // タイトル
        titleView.setText(c.getTitle());
        // サブタイトル
        subtitleView.setText(c.getSubtitle());
        // 色
        colorView.setText(String.format(Locale.US,"カラー：%s", c.getColor()));
        // サイズ
        sizeView.setText(String.format(Locale.US,"サイズ：%s", c.getSize()));
        // ショップ
        brandView.setText(d.getShopName());
        // 詳細
        priceView.setText(d.getAddress());
    }
}
