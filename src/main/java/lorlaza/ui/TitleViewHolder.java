/*
 * Shows a section heading; bind ignores items other than TitleItem and otherwise sets the heading
 * text.
 */
package lorlaza.ui;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

class TitleViewHolder extends LorlaZaViewHolder {
    private TextView titleView;
    TitleViewHolder(View view) {
        super(view);
        titleView = view.findViewById(ResourceIds.titleText);
    }

    @Override
    void bind(LorlaZaItem anyItem) {
        if (!(anyItem instanceof TitleItem)) return;
        TitleItem item = (TitleItem)anyItem;
        titleView.setText(item.getText());
    }
}
