/*
 * Base holder whose bind receives the row item; each subclass checks the item's type itself.
 */
package lorlaza.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class LorlaZaViewHolder extends RecyclerView.ViewHolder {

    LorlaZaViewHolder(View v) {
        super(v);
    }

    abstract void bind(LorlaZaItem item);
}
