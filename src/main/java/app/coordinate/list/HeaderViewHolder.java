/*
 * Binds the header row: it selects the HeaderCell's stored tab in the tab layout, then listens for
 * changes. Each change is written back into the cell before it is forwarded to the
 * TabSelectListener, so a recycled header restores the last choice.
 */
package app.coordinate.list;

import android.view.View;

import app.config.ResourceIds;

import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

class HeaderViewHolder extends CellViewHolder {
    private final TabSelectListener listener;
    private final CoordinateTopHeaderTabLayout tabLayout;

    HeaderViewHolder(View view, TabSelectListener listener) {
        super(view);
        this.listener = listener;
        tabLayout = view.findViewById(ResourceIds.headerTabLayout);
    }

    @Override
    void bind(ListItem item) {
        if (!(item instanceof HeaderCell headerCell)) return;

        // The old listener is removed before selecting the stored tab, so no callback from an
        // earlier binding sees this selection.
        tabLayout.setListener(null);
        tabLayout.selectTab(headerCell.getTabType());

        tabLayout.setListener((newTab) -> {
            headerCell.setTabType(newTab);
            listener.onTabSelected(newTab);
        });
    }

    interface TabSelectListener {
        void onTabSelected(CoordinateTopHeaderTabLayout.Tab tab);
    }
}
