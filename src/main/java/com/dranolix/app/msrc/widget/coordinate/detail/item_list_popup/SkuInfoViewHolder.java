/*
 * Shows a SKU row item's label in one text view.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

class SkuInfoViewHolder extends ItemViewHolder {
    private final TextView skuView;

    SkuInfoViewHolder(final View itemView) {
        super(itemView);

        skuView = itemView.findViewById(ResourceIds.skuInfo);
    }

    @Override
    void bind(final ListItem listItem) {
        // Items that are not SKU rows leave the text unchanged.
        if (!(listItem instanceof SkuInfoItem)) {
            return;
        }

        final SkuInfoItem item = (SkuInfoItem)listItem;
        skuView.setText(item.getSkuLabel());
    }
}
