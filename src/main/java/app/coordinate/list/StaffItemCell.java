/*
 * Immutable row for one staff member with an optional rank badge. The one-argument constructor
 * leaves the badge null, and StaffViewHolder then hides the badge area.
 */
package app.coordinate.list;

import app.snap.Member;

public class StaffItemCell extends ListItem {
    private final Member staff;
    private final Integer badge;

    public StaffItemCell(Member staff) {
        this.staff = staff;
        this.badge = null;
    }

    public StaffItemCell(Member staff, Integer badge) {
        this.staff = staff;
        this.badge = badge;
    }

    @Override
    ViewType getViewType() {
        return ViewType.STAFF_LIST_ITEM_CELL;
    }

    public Integer getBadge() {
        return badge;
    }

    public Member getStaff() {
        return staff;
    }
}
