package app.searchresult;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 各セルのレイアウトのベース
 */
abstract class CellViewHolder extends RecyclerView.ViewHolder {
    /**
     * コンストラクタ
     *
     * @param view セルのビュー
     */
    CellViewHolder(View view) {
        // Each subclass's bind ignores items of other types. The adapter pairs holder and item
        // through the view type.
        super(view);
    }

    /**
     * セルの内容をバインドする抽象メソッド
     *
     * @param item セルの内容
     */
    abstract void bind(CellItem item);
}
