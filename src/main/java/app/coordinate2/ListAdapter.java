/*
 * Drives the coordinate detail list. It starts with no rows. loadStaffCell looks up the coordinate
 * by the code given at construction, then looks up the staff member by that coordinate's member
 * id. Only when both lookups succeed does it replace the rows with a CellList, refresh the list
 * and report success. onCreateViewHolder maps view type 0 to CoordinateDetailViewHolder and types
 * 1 and 2 to CellViewHolder. Both holder kinds report user actions here, and each one is passed
 * unchanged to ListCallbacks.
 */
package app.coordinate2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.CoordinateStaffApi;
import app.snap.Member;
import app.snap.Snap;

import com.dranolix.app.msrc.widget.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter
        extends RecyclerView.Adapter
        implements CoordinateDetailViewHolder.CoordinateActions,
        CellViewHolder.CellActions {

    public interface ListCallbacks {
        void onStaffTapped(String memberId);

        void onStaffSelected(Snap snap, Member staff);

        void onThumbTapped(String snapId);

        void onBrandTapped(String businessCode);

        void onShare(String url);

        void onLikeChanged(String snapId, Boolean liked, CheckableImageView view);

        void onBrandClick(String url);

        void onLikeSettled(String snapId, Boolean favorited, CheckableImageView view);
    }

    private final LayoutInflater inflater;
    private final ListCallbacks callbacks;
    /**
     * Raw list of ListCell; it stays empty until loadStaffCell succeeds, so getItemCount is 0
     * before then.
     */
    private List cells;
    private final String code;

    ListAdapter(Context context, String code, ListCallbacks callbacks) {
        this.inflater = LayoutInflater.from(context);
        this.code = code;
        this.callbacks = callbacks;
        this.cells = new ArrayList();
    }

    public void bindCell(BaseCellViewHolder holder, int position) {
        ListCell cell = (ListCell) this.cells.get(position);
        holder.bind(cell);
    }

    @Override
    public BaseCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // fromValue throws for a value that no CellType defines, so the later throw is reached
        // only by a defined type that the switch does not handle.
        int layoutRes = ListCell.CellType.fromValue(viewType).getLayoutRes();
        View itemView = this.inflater.inflate(layoutRes, parent, false);
        switch (viewType) {
            case 0: {
                return new CoordinateDetailViewHolder(itemView, this);
            }
            case 1:
            case 2: {
                return new CellViewHolder(itemView, this);
            }
        }
        throw new RuntimeException("ListTypeにViewTypeが設定されていません");
    }

    /**
     * Results, including any error message, arrive through callback and not as a return value.
     */
    public void loadStaffCell(ResultCallback callback) {
        CoordinateStaffApi.fetchCoordinateDetail(code, (success, snap) -> onCodeResolved(callback, success, snap));
    }

    /**
     * A failed call or a null snap ends the load with the not-found message, and no staff lookup
     * is made.
     */
    private void onCodeResolved(ResultCallback callback, Boolean success, Snap snap) {
        if (success && snap != null) {
            CoordinateStaffApi.fetchStaffDetail(snap.getMemberId(),
                    (staffFound, staff) -> onStaffResolved(callback, snap, staffFound, staff));
        } else {
            callback.onResult(Boolean.FALSE, "コーディネートが見つかりませんでした。");
        }
    }

    /**
     * On success the host is told first, then the rows are replaced and refreshed, and the caller
     * hears of success last. A failure leaves the current rows unchanged.
     */
    private void onStaffResolved(ResultCallback callback, Snap snap, Boolean success, Member staff) {
        if (success && staff != null) {
            callbacks.onStaffSelected(snap, staff);
            this.cells = new CellList(this, snap, staff);
            notifyDataSetChanged();
            callback.onResult(Boolean.TRUE, null);
        } else {
            callback.onResult(Boolean.FALSE, "スタッフが見つかりませんでした。");
        }
    }

    @Override
    public void onStaffTapped(String memberId) {
        callbacks.onStaffTapped(memberId);
    }

    @Override
    public void onThumbTapped(String snapId) {
        callbacks.onThumbTapped(snapId);
    }

    @Override
    public void onBrandTapped(String businessCode) {
        callbacks.onBrandTapped(businessCode);
    }

    @Override
    public void onLikeChanged(String snapId, Boolean liked, CheckableImageView view) {
        callbacks.onLikeChanged(snapId, liked, view);
    }

    @Override
    public void onLikeSettled(String snapId, Boolean favorited, CheckableImageView view) {
        callbacks.onLikeSettled(snapId, favorited, view);
    }

    @Override
    public void onShare(String url) {
        callbacks.onShare(url);
    }

    @Override
    public void onBrandClick(String url) {
        callbacks.onBrandClick(url);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((BaseCellViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the cell, so position and holder type stay in step; in a CellList,
        // positions 0, 1 and 2 give types 0, 1 and 2.
        return ((ListCell) this.cells.get(position)).getItemViewType();
    }

    /**
     * error is null on success and holds a message on failure.
     */
    interface ResultCallback {
        void onResult(Boolean success, String error);
    }
}
