/*
 * Renders a TotalItemCell as one line of its label, a full-width colon, the count and a fixed
 * suffix, e.g. label L and count 12 give "L：12 件".
 */
package app.coordinate.list;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import app.config.ResourceIds;

class TotalViewHolder extends CellViewHolder {
    private TextView countText;

    TotalViewHolder(View view) {
        super(view);
        countText = view.findViewById(ResourceIds.totalCountText);
    }

    @Override
    void bind(ListItem item) {
        if (!(item instanceof TotalItemCell totalItemCell)) return;
        countText.setText(String.format(Locale.US, "%s：%d 件", totalItemCell.getLabel(), totalItemCell.getCount()));
    }
}
