/*
 * Holder for the attention row; bind sets nothing, so the row shows its inflated layout as it is.
 */
package app.searchresult;

import android.view.View;

/**
 * アテンションのホルダー
 */
class AttentionViewHolder extends CellViewHolder {
    /**
     * コンストラクタ
     *
     * @param itemView セルのビュー
     */
    AttentionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(CellItem item) {
    }
}
