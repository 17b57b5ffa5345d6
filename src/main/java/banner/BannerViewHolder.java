/*
 * Common base so the adapter can bind any row through one method; each subclass takes what it
 * needs from the BannerItem it receives.
 */
package banner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * バナーの表示を担当する
 */
abstract class BannerViewHolder extends RecyclerView.ViewHolder {

    /**
     * インスタンス生成
     *
     * @param itemView 自身のビュー
     */
    BannerViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(BannerItem item);
}
