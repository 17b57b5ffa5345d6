/*
 * Common base for the category list's view holders; each fills its row from a ListItem in bind.
 */
package app.ui.category;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ListItem item);
}
