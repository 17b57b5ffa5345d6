/*
 * Holds the footer row; bind does nothing because FooterItem carries no data.
 */
package app.home.list;

import android.view.View;

/**
 * フッターのViewHolder
 */
class FooterViewHolder extends ItemViewHolder {
    FooterViewHolder(View view) {
        super(view);
    }

    @Override
    void bind(ListItem viewItem) {}
}
