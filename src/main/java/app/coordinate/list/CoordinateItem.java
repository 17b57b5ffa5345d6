/*
 * Wraps one Snap so the adapter's list can show it as a coordinate row, bound by
 * CoordinateCellViewHolder.
 */
package app.coordinate.list;

import app.snap.Snap;

public class CoordinateItem extends ListItem {
    private final Snap coordinate;
    public CoordinateItem(Snap coordinate) {
        this.coordinate = coordinate;
    }
    @Override
    ViewType getViewType() {
        return ViewType.COORDINATE_LIST_ITEM_CELL;
    }
    public Snap getCoordinate() {
        return this.coordinate;
    }
}
