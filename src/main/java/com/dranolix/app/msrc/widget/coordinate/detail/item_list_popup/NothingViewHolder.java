/*
 * Holder for the placeholder row. Its layout is static, so binding does nothing.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.view.View;

/**
 * 表示できる商品が無い時のViewHolder
 */
class NothingViewHolder extends ItemViewHolder {
    NothingViewHolder(View view) {
        super(view);
    }

    @Override
    void bind(ListItem item) {

    }
}
