/*
 * Row data for a wide banner: the Banner, its image URL read at creation, and a slot that caches
 * the downloaded bitmap. RectangleBannerViewHolder checks isLoaded to show the cached bitmap when
 * the row is bound again. It calls setBitmap from its load callback, so later binds of the same
 * item need no new request.
 */
package banner;

import android.graphics.Bitmap;

import app.product.Banner;

/**
 * リストに表示するアイテムを表す
 */
public class RectangleBannerItem extends BannerItem {

    // 対象のバナー
    private final Banner banner;
    // 画像URL
    private final String imageUrl;
    // バナーに設定するビットマップ
    private Bitmap bitmap;
    // バナーのビットマップを設定済かどうか
    private boolean loaded;

    /**
     * コンストラクタ
     *
     * @param banner バナー
     * @param imageUrl 画像のURL
     */
    private RectangleBannerItem(Banner banner, String imageUrl) {
        this.banner = banner;
        this.imageUrl = imageUrl;
        this.bitmap = null;
        this.loaded = false;
    }

    /**
     * インスタンスを生成する
     *
     * @param banner バナー
     * @return インスタンス
     */
    public static RectangleBannerItem create(Banner banner) {
        // The banner must be non-null, since its URL is read here before the item exists.
        String imageUrl = banner.getImageUrl();
        return new RectangleBannerItem(banner, imageUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    BannerItem.ViewType getType() {
        return ViewType.BANNER_ITEM_RECTANGLE;
    }

    Banner getBanner() {
        return banner;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    String getImageUrl() {
        return imageUrl;
    }

    boolean isLoaded() {
        return loaded;
    }

    void setBitmap(Bitmap bitmap) {
        // ビットマップを設定済と判定されるようにする
        this.bitmap = bitmap;
        // loaded is tracked apart from bitmap, so even a null bitmap passed in marks the item as
        // loaded and stops further load requests from bind.
        this.loaded = true;
    }
}
