/*
 * Base class for list row holders; each subclass fills its views from a ListItem in bind.
 */
package app.home.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    ItemViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(ListItem item);
}
