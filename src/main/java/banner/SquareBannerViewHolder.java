/*
 * Shows a square banner sized to half the display width and reports taps to its listener. The
 * constructor fixes the item view's width and height once. bind tags the view with the banner id,
 * then shows the bitmap cached on the item or clears the image and requests the URL from the
 * shared ImageCacheManager. On load, the bitmap is shrunk to the view's measured width when wider
 * and saved on the item. It is shown with a fade only if the tag still matches, because the holder
 * may have been rebound meanwhile.
 */
package banner;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.DisplayUtil;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.Banner;

/**
 * バナーリストの正方形表示用ホルダー
 */
class SquareBannerViewHolder extends BannerViewHolder {

    // 画像取得クラス
    private final ImageCacheManager imageLoader;
    // 画像表示ビュー
    private final ImageView imageView;

    // クリックリスナー
    private final SquareClickListener listener;

    /**
     * バナータップ時コールバック
     */
    public interface SquareClickListener {

        /**
         * バナータップ時に呼ばれる
         *
         * @param banner タップされたバナー
         */
        void onClick(Banner banner);
    }

    /**
     * インスタンス生成
     *
     * @param itemView 自身のビュー
     * @param listener クリックリスナー
     */
    SquareBannerViewHolder(View itemView, SquareClickListener listener) {
        super(itemView);

        // Integer division: a display 1080 pixels wide gives 540, and one 1081 pixels wide also
        // gives 540.
        Point point = DisplayUtil.getDisplaySize(itemView.getContext());
        // 画面幅の半分が正方形のサイズとなる
        int viewSize = point.x / 2;
        // Edits the inflated view's existing params in place; they exist because the adapter
        // inflates with the parent, which generates them.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = viewSize;
        layoutParams.height = viewSize;
        // Shared loader instance, the same one the wide-banner holder uses.
        imageLoader = ImageCacheManager.getInstance();
        this.imageView = itemView.findViewById(ResourceIds.squareBannerImage);
        this.listener = listener;
    }

    /**
     * バナー画像表示用ImageViewのgetter。
     *
     * @param instance インスタンス本体
     * @return バナー画像表示用ImageView
     */
    static ImageView getImageView(SquareBannerViewHolder instance) {
        return instance.imageView;
    }

    /**
     * バナータップイベント。
     *
     * @param v ビュー
     *
     */
    private void onBannerClick(Banner banner, View v) {
        listener.onClick(banner);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void bind(BannerItem item) {
        if (!(item instanceof SquareBannerItem)) {
            return;
        }

        // バナー情報の表示
        final SquareBannerItem squareItem = (SquareBannerItem) item;

        // バナーは再利用されるためBannerIdをセットして非同期ロードのタイミングで
        // バナーを特定できるようにする。
        final Banner banner = squareItem.getBanner();
        final String bannerId = banner.getBannerId();
        // Rewritten on each bind so a late load for an earlier row can tell the holder now shows
        // another banner.
        itemView.setTag(bannerId);
        // オンクリックリスナー
        imageView.setOnClickListener((v) -> {
            onBannerClick(banner, v);
        });

        // An item that finished loading before, even after its row was recycled, is shown
        // immediately with no request.
        if (squareItem.isLoaded()) {
            // 既存ビットマップが保持されている場合はそのまま表示指示を行う
            imageView.setImageBitmap(squareItem.getBitmap());
        } else {

            // ビットマップが保持されていない場合、画像ローダーを使用してロードする
            imageView.setImageBitmap(null);
            // The image was cleared just above so a reused view does not show the last row's
            // picture while loading.
            String imageUrl = squareItem.getImageUrl();
            imageLoader.loadBanner(imageUrl, new ImageCacheManager.ImageCallback() {

                /**
                 * 横幅に合わせてbitmapのサイズを調整する。
                 * ビューの幅がBitmapの幅より小さい場合、その幅の正方形に縮小する。
                 *
                 * @param sourceBitmap 調整前のbitmap
                 * @return このViewHolderにあったサイズに調整しなおしたbitmap
                 */
                private Bitmap scaleBitmap(Bitmap sourceBitmap) {
                    // Measured width is 0 before the first layout pass; then the bitmap is kept as
                    // delivered.
                    int width = itemView.getMeasuredWidth();
                    if (width == 0) {
                        return sourceBitmap;
                    }

                    // Only shrinks, never enlarges. Example: a 540-pixel view and a 1080 by 720
                    // bitmap give 540 by 540; a 400-pixel-wide bitmap is returned unchanged.
                    if (width >= sourceBitmap.getWidth()) {
                        // 大きい場合は調整しない
                        return sourceBitmap;
                    } else {
                        // 小さい場合は縮小する
                        return Bitmap.createScaledBitmap(sourceBitmap, width, width, false);
                    }
                }

                // On failure loaded stays false, so the next bind of this item tries again.
                @Override
                public void onError(Exception e) {
                    // ロード失敗。何もしない。
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    // アイテム側にbitmapをセーブしておく
                    squareItem.setBitmap(scaleBitmap(bitmap));

                    // Example: the holder started loading row A and was rebound to row B, so the
                    // tag is B's id and A's image is only kept on A.
                    if (!bannerId.equals(itemView.getTag())) {
                        // 表示しようとしている画像が既に別のものに変わっていたら画像表示は行わない。
                        return;
                    }

                    // アルファを０にしてフェードアニメーションを起動
                    getImageView(SquareBannerViewHolder.this).setAlpha(0f);
                    getImageView(SquareBannerViewHolder.this).setImageBitmap(bitmap);
                    // Alpha was zeroed before setting the bitmap so the image fades in over 800
                    // ms.
                    getImageView(SquareBannerViewHolder.this).animate().setDuration(800).alpha(1.0f).start();
                }
            });
        }
    }
}
