/*
 * Shows up to four tab labels from a TabBarItem and hides the unused ones. A tap stores the new
 * index in the item and then reports it to the listener.
 */
package app.home.list;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.config.ResourceIds;

class TabBarViewHolder extends ItemViewHolder {
    interface TabSelectListener {
        void onIndexChanged(int index);
    }

    private List<TextView> labels;
    private TabSelectListener listener;

    TabBarViewHolder(View itemView, TabSelectListener listener) {
        super(itemView);
        // Label position equals the item index, so with four labels any title beyond the fourth is
        // never shown.
        labels = new ArrayList<TextView>() {
            {
                add(itemView.findViewById(ResourceIds.firstTabLabel));
                add(itemView.findViewById(ResourceIds.secondTabLabel));
                add(itemView.findViewById(ResourceIds.thirdTabLabel));
                add(itemView.findViewById(ResourceIds.fourthTabLabel));
            }
        };
        this.listener = listener;
    }

    /**
     * The item is updated before the listener is notified, so a listener that rebinds sees the new
     * selection; the highlight changes only on the next bind.
     */
    private void onTabClick(TabBarItem item, int index, View view) {
        item.setSelectedIndex(index);
        listener.onIndexChanged(index);
    }

    @Override
    void bind(ListItem item) {
        if (!(item instanceof TabBarItem) || labels == null || labels.isEmpty()) {
            return;
        }
        TabBarItem tabitem = (TabBarItem) item;
        List items = tabitem.getItems();
        int selectedIdex = tabitem.getSelectedIndex();
        for (int i = 0; i < labels.size(); i++) {
            TextView label = labels.get(i);
            if (i < items.size()) {
                // The selected label gets background colour 0, which is fully transparent, and the
                // others get white. For example, with selectedIndex 1 only label 1 loses the white
                // background.
                label.setBackgroundColor(i == selectedIdex ? 0 : Color.WHITE);
                label.setText((CharSequence) items.get(i));
                label.setVisibility(View.VISIBLE);
                // Per-iteration copy, because the lambda needs an effectively final value.
                int index = i;
                label.setOnClickListener((view) -> onTabClick(tabitem, index, view));
            } else {
                label.setVisibility(View.GONE);
                // Clearing the listener stops a label hidden here from still reporting the index
                // set by an earlier bind.
                label.setOnClickListener(null);
            }
        }
    }
}
