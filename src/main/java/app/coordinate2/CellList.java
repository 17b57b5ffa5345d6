/*
 * Builds the screen's three rows in display order (detail, staff coordinates, brand coordinates),
 * which gives positions 0, 1 and 2 the view types 0, 1 and 2.
 */
package app.coordinate2;

import app.snap.Member;
import app.snap.Snap;

import java.util.ArrayList;

class CellList extends ArrayList {
    final ListAdapter adapter;
    final Member member;
    final Snap snap;

    CellList(ListAdapter adapter, Snap snap, Member member) {
        this.adapter = adapter;
        this.snap = snap;
        this.member = member;
        add(new DetailCell(snap, member));
        add(new StaffCoordinateCell(snap, member));
        add(new BrandCoordinateCell(snap));
    }
}
