/*
 * Holder for the bottom footer row, whose layout is static, so bind ignores the item and only the
 * inflated view shows.
 */
package banner;

import android.view.View;

/**
 * リスト下部に表示されるフッター用のホルダー
 */
public class BannerListFooterHolder extends BannerViewHolder {

    /**
     * インスタンス生成
     *
     * @param itemView 自身のビュー
     */
    BannerListFooterHolder(View itemView) {
        super(itemView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void bind(BannerItem item) {
        // 何もしない
    }
}
