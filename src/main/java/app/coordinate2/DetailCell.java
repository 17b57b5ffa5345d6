/*
 * Holds the snap and staff member for the detail row, view type 0, which the adapter binds with
 * CoordinateDetailViewHolder.
 */
package app.coordinate2;

import app.snap.Member;
import app.snap.Snap;

public class DetailCell extends ListCell {
    private final Snap item;
    private final Member staff;

    DetailCell(Snap item, Member staff) {
        this.item = item;
        this.staff = staff;
    }

    @Override
    CellType getViewType() {
        return CellType.DETAIL_CELL;
    }

    public Snap getItem() {
        return this.item;
    }

    public Member getStaff() {
        return this.staff;
    }
}
