/*
 * Common holder type that lets MenuAdapter bind any row through one abstract bind call.
 */
package app.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MenuViewHolder extends RecyclerView.ViewHolder {
    MenuViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(MenuItem item);
}
