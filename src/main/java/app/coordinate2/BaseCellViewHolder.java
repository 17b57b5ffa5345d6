/*
 * Base row holder; the adapter calls bind with the row's ListCell to fill its views.
 */
package app.coordinate2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class BaseCellViewHolder extends RecyclerView.ViewHolder {
    BaseCellViewHolder(View view) {
        super(view);
    }

    abstract void bind(ListCell cell);
}
