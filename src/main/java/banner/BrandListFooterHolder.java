package banner;

import android.view.View;

/**
 * リスト下部に表示されるフッター用のホルダー
 */
class BrandListFooterHolder extends BannerViewHolder {
    /**
     * インスタンス生成
     *
     * @param v 自身のビュー
     */
    BrandListFooterHolder(View v) {
        // The footer has no data, so bind leaves the inflated view as it is.
        super(v);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void bind(BannerItem item) {
        // 何もしない
    }
}
