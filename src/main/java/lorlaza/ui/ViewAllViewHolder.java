/*
 * Shows a view-all link and reports its section's ListingType to the listener when tapped.
 */
package lorlaza.ui;

import app.common.ListingType;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

class ViewAllViewHolder extends LorlaZaViewHolder {
    interface Listener {
        void onViewAllClick(ListingType sectionType);
    }

    private final Listener listener;
    private TextView viewAllView;

    ViewAllViewHolder(View view, Listener listener) {
        super(view);
        this.listener = listener;
        viewAllView = view.findViewById(ResourceIds.viewAllText);
    }

    @Override
    void bind(LorlaZaItem anyItem) {
        if (!(anyItem instanceof ViewAllItem)) return;
        ViewAllItem item = (ViewAllItem)anyItem;

        // Each bind replaces the previous click listener, so a recycled holder reports the section
        // of the item it now shows.
        viewAllView.setOnClickListener(v -> handleViewAllClick(item, v));
    }

    private void handleViewAllClick(ViewAllItem item, View v) {
        listener.onViewAllClick(item.getViewAll());
    }
}
