package app.staff;

import app.snap.Snap;

/**
 * One coordinate posted by the staff member.
 */
class StaffCoordinateItem extends StaffListCell {
    private final Snap coordinate;

    StaffCoordinateItem(Snap coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    CellType getType() {
        return CellType.COORDINATE_LIST_ITEM_CELL;
    }

    public Snap getCoordinate() {
        return coordinate;
    }
}
