/*
 * Holder for the footer row; it shows no item data, so bind does nothing.
 */
package app.ui.category;

import android.view.View;

public class FooterViewHolder extends BaseViewHolder {
    FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ListItem item) {

    }
}
