/*
 * Holder for the hold request attention row; bind is empty, so the inflated layout is shown as it
 * is.
 */
package app.searchresult;

import android.view.View;

/**
 * 取り置き注意のホルダー
 */
class HoldRequestAttentionViewHolder extends CellViewHolder {
    /**
     * コンストラクタ
     *
     * @param itemView セルのビュー
     */
    HoldRequestAttentionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(CellItem item) {

    }
}
