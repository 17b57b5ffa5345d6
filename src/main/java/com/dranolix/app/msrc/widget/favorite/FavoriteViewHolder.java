/*
 * Base holder for favorites rows; the adapter casts each holder to it and calls bind with that
 * position's item.
 */
package com.dranolix.app.msrc.widget.favorite;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class FavoriteViewHolder extends RecyclerView.ViewHolder {
    FavoriteViewHolder(View view) {
        super(view);
    }

    abstract void bind(FavoriteListItem item);
}
