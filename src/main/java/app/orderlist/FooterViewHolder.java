/*
 * Holds the footer row's inflated view; bind does nothing because the footer shows no item data.
 */
package app.orderlist;

import android.view.View;

/**
 * フッターのViewHolder
 */
public class FooterViewHolder extends BaseViewHolder {
    FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(ListItem listItem) {}
}
