/*
 * Shows a wide banner image and reports taps to its listener. bind tags the item view with the
 * banner id. It then either shows the bitmap cached on the item or clears the image and asks the
 * shared ImageCacheManager to load the URL. When the load returns, the bitmap is first saved on
 * the item and then shown with a fade only if the view's tag still holds the same banner id,
 * because the holder may have been rebound to another row meanwhile.
 */
package banner;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.Banner;

/**
 * バナーリストの横長表示用ホルダー
 */
class RectangleBannerViewHolder extends BannerViewHolder {

    // 画像取得クラス
    private final ImageCacheManager imageLoader = ImageCacheManager.getInstance();
    // 画像を表示するビュー
    private final ImageView imageView;
    // クリックリスナー
    private final RectangleClickListener listener;

    /**
     * バナータップ時コールバック
     */
    public interface RectangleClickListener {
        /**
         * バナータップ時に呼ばれる
         *
         * @param banner バナー
         */
        void onClick(Banner banner);
    }

    /**
     * コンストラクタ
     *
     * @param itemView 自身のビュー
     * @param listener クリックリスナー
     */
    RectangleBannerViewHolder(View itemView, RectangleClickListener listener) {
        super(itemView);

        this.imageView = itemView.findViewById(ResourceIds.rectangleBannerImage);
        this.listener = listener;
    }

    /**
     * バナー画像表示用ImageViewのgetter。
     *
     * @param instance インスタンス本体
     * @return バナー画像表示用ImageView
     */
    static ImageView getImageView(RectangleBannerViewHolder instance) {
        // Static accessor used from inside the anonymous load callback to reach this holder's
        // image view.
        return instance.imageView;
    }

    /**
     * クリックイベント
     *
     * @param v ビュー
     */
    private void onBannerClick(Banner banner, View v) {
        listener.onClick(banner);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void bind(BannerItem item) {
        if (!(item instanceof RectangleBannerItem)) {
            return;
        }

        RectangleBannerItem bannerItem = (RectangleBannerItem) item;

        // バナーの表示
        final Banner banner = bannerItem.getBanner();
        // この画像表示はListで使い回しなので、バナーIDをビュー側にセットしておき
        // 非同期で取り込んだ画像を表示するときの照合に使用する
        final String bannerId = banner.getBannerId();
        // The tag is rewritten on every bind; that is what lets the later id comparison notice the
        // holder was reused.
        itemView.setTag(bannerId);
        // A fresh listener on each bind captures this row's banner, replacing the one from any
        // earlier binding.
        imageView.setOnClickListener(v -> {
            onBannerClick(banner, v);
        });

        // An item whose load finished earlier, even after its row was recycled, is shown at once
        // without a new request.
        if (bannerItem.isLoaded()) {
            // 既存ビットマップが保持されている場合はそのまま表示指示を行う
            imageView.setImageBitmap(bannerItem.getBitmap());
        } else {
            // ビットマップが保持されていない場合、画像ローダーを使用してロードする
            imageView.setImageDrawable(null);
            // The image was cleared just above so a recycled view does not keep showing the
            // previous row's picture while this URL loads.
            String imageUrl = bannerItem.getImageUrl();
            imageLoader.loadBanner(imageUrl, new ImageCacheManager.ImageCallback() {

                // On failure loaded stays false, so the next bind of this item requests the image
                // again.
                @Override
                public void onError(Exception e) {
                    // ロード失敗。何もしない。
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    // アイテム側にbitmapをセーブしておく
                    bannerItem.setBitmap(bitmap);

                    // Example: row A starts loading, the holder is rebound to row B so the tag is
                    // B's id; A's bitmap is kept on A but not drawn here.
                    if (!bannerId.equals(itemView.getTag())) {
                        // 表示しようとしている画像が既に別のものに変わっていたら画像表示は行わない。
                        return;
                    }

                    // アルファを０にしてフェードアニメーションを起動
                    getImageView(RectangleBannerViewHolder.this).setAlpha(0f);
                    getImageView(RectangleBannerViewHolder.this).setImageBitmap(bitmap);
                    // Alpha was set to 0 before the bitmap so the image fades in over 800 ms
                    // instead of appearing abruptly.
                    getImageView(RectangleBannerViewHolder.this).animate().setDuration(800).alpha(1.0f).start();
                }
            });
        }
    }
}
