/*
 * Supplies the staff row: wraps a snap and its staff member, and fetches up to three other snaps
 * by the same staff for the thumbnails, keeping them after the first successful fetch.
 */
package app.coordinate2;

import app.api.CoordinateStaffApi;
import app.search.SearchCondition;
import app.search.SortOrder;
import app.snap.Member;
import app.snap.Snap;
import app.snap.SnapPage;

import java.util.ArrayList;
import java.util.List;

public class StaffCoordinateCell extends ListCell {

    interface StaffRelatedCallback {
        void accept(Boolean success, List relatedItems);
    }

    private final Snap item;
    private final Member staff;
    private List relatedStaff;

    public StaffCoordinateCell(Snap item, Member staff) {
        this.item = item;
        this.staff = staff;
        // Null means not fetched yet; unlike the brand cell, no case starts with a filled list.
        this.relatedStaff = null;
    }

    @Override
    CellType getViewType() {
        return CellType.STAFF_OTHER_COORDINATE_LIST_CELL;
    }

    public Member getStaff() {
        return this.staff;
    }

    public void loadRelated(StaffRelatedCallback callback) {
        List list = this.relatedStaff;
        if (list != null) {
            callback.accept(Boolean.TRUE, list);
            return;
        }

        SortOrder order = new SortOrder();
        SearchCondition condition = new SearchCondition();
        // Filters by the snap's member id, not the staff object's id; 4 results leave three once
        // the current snap is removed.
        condition.setStaffId(this.item.getMemberId());
        CoordinateStaffApi.fetchCoordinatePage(1, 4, order, condition,
                (success, page) -> onRelatedLoaded(callback, success, page));
    }

    /**
     * Drops the current snap and stops at three, so [A, self, B, C] gives [A, B, C]. A failure
     * reports FALSE with null and keeps nothing, so the next call fetches again.
     */
    private void onRelatedLoaded(StaffRelatedCallback callback, Boolean success, SnapPage page) {
        if (success && page != null) {
            List filtered = new ArrayList();
            for (Snap snap : (List<Snap>) page.getSnaps()) {
                if (snap.getId().equals(item.getId())) {
                    continue;
                }
                filtered.add(snap);
                if (filtered.size() >= 3) {
                    break;
                }
            }
            this.relatedStaff = filtered;
            callback.accept(Boolean.TRUE, filtered);
        } else {
            callback.accept(Boolean.FALSE, null);
        }
    }
}
