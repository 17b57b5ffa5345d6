/*
 * Header row item holding the selected tab. It is mutable so HeaderViewHolder can write the user's
 * choice back, and rebinding reselects that tab.
 */
package app.coordinate.list;

import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopHeaderTabLayout;

public class HeaderCell extends ListItem {
    private CoordinateTopHeaderTabLayout.Tab tabType;

    HeaderCell(CoordinateTopHeaderTabLayout.Tab tabType) {
        this.tabType = tabType;
    }

    @Override
    ViewType getViewType() {
        return ViewType.HEADER_CELL;
    }

    public CoordinateTopHeaderTabLayout.Tab getTabType() {
        return tabType;
    }

    public void setTabType(CoordinateTopHeaderTabLayout.Tab tabType) {
        this.tabType = tabType;
    }
}
