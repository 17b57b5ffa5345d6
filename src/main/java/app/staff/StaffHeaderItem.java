/*
 * Header cell that holds one staff id and caches the fetched Member. load answers at once from the
 * cache, or else fetches and caches only a successful non-null result.
 */
package app.staff;

import app.api.CoordinateStaffApi;
import app.snap.Member;

public class StaffHeaderItem extends StaffListCell {
    private final String staffId;
    private Member staff;

    StaffHeaderItem(String staffId) {
        this.staffId = staffId;
        this.staff = null;
    }

    @Override
    CellType getType() {
        return CellType.HEADER_CELL;
    }

    public Member getStaff() {
        return staff;
    }

    public void load(Callback callback) {
        if (this.staff != null) {
            callback.onResult(true, staff);
            return;
        }
        CoordinateStaffApi.fetchStaffDetail(staffId, (success, result) -> deliver(callback, success, result));
    }

    private void deliver(Callback callback, Boolean success, Member staff) {
        // A failure leaves staff null, so a later load fetches again.
        if (!success || staff == null) {
            callback.onResult(false, null);
            return;
        }
        this.staff = staff;
        callback.onResult(true, staff);
    }

    interface Callback {
        void onResult(Boolean success, Member staff);
    }
}
