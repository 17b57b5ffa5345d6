/*
 * Row item for one favorited coordinate (a Snap), reporting the coordinate cell view type so the
 * adapter builds a FavoriteItemViewHolder for it.
 */
package com.dranolix.app.msrc.widget.favorite;

import app.snap.Snap;

public class CoordinateListItem extends FavoriteListItem {
    private final Snap coordinate;

    public CoordinateListItem(Snap coordinate) {
        this.coordinate = coordinate;
    }

    public Snap getCoordinate() {
        return coordinate;
    }

    @Override
    ViewType getViewType() {
        return ViewType.COORDINATE_LIST_ITEM_CELL;
    }
}
