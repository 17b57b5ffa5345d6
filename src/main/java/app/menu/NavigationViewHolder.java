/*
 * Shows a navigation row's label and reports taps, together with the bound NavigationItem, to a
 * NavigationListener. MenuAdapter decides which action to take.
 */
package app.menu;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

class NavigationViewHolder extends MenuViewHolder {
    interface NavigationListener {
        void onNavigationSelected(NavigationItem item);
    }

    private final NavigationListener listener;
    private TextView labelView;

    NavigationViewHolder(View itemView, NavigationListener listener) {
        super(itemView);
        this.listener = listener;
        labelView = itemView.findViewById(ResourceIds.category);
    }

    private void onItemClick(NavigationItem item, View view) { listener.onNavigationSelected(item); }

    @Override
    void bind(MenuItem item) {
        if (!(item instanceof NavigationItem)) {
            return;
        }
        NavigationItem navigationItem = (NavigationItem) item;
        String label = navigationItem.getType().getLabel();
        labelView.setText(label);

        // The handler is set on the label view only. It captures the item itself, so the listener
        // receives whichever item was bound last.
        labelView.setOnClickListener(view -> onItemClick(navigationItem, view));
    }
}
