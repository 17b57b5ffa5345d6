/*
 * Base holder for every row type. Each subclass's bind receives the ListItem at its position and
 * ignores items of other types.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一覧要素のViewを実装するための空の枠
 */
abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    ItemViewHolder(View view) {
        super(view);
    }

    abstract void bind(ListItem item);
}
