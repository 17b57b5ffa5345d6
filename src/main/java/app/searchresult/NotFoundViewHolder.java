/*
 * Holder for the no-stock row; it binds nothing and shows only its inflated layout.
 */
package app.searchresult;

import android.view.View;

/**
 * 検索結果なしのホルダー
 */
class NotFoundViewHolder extends CellViewHolder {
    /**
     * コンストラクタ
     *
     * @param itemView セルのビュー
     */
    NotFoundViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(CellItem item) {
    }
}
