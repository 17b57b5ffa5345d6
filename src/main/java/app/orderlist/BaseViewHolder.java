package app.orderlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** リストセルを表すView */
abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Subclasses receive any ListItem in bind and must ignore the types they don't display.
     */
    BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * POJOをViewに紐付ける
     * Bind App-specific Java object to its UI
     *
     * @param item 紐付けるPOJO
     */
    abstract void bind(ListItem item);
}
