/*
 * Base holder for every my-page row; the adapter calls bind with the row's item each time the
 * holder is bound.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class MyPageViewHolder extends RecyclerView.ViewHolder {

    MyPageViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(MyPageItem item);
}
