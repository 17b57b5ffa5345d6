package app.staff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.CoordinateStaffApi;
import app.search.SearchCondition;
import app.search.SortOrder;
import app.snap.Member;
import app.snap.Snap;
import app.snap.SnapPage;

import com.dranolix.app.msrc.widget.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Staff detail grid: the header cell first, then the staff member's coordinates, loaded page by
 * page. Taps from the cells go to the CellListener.
 */
public class StaffCellAdapter extends RecyclerView.Adapter implements StaffDetailViewHolder.Listener {
    private static final int PAGE_SIZE = 20;

    public interface CellListener {
        void onLinkClicked(String url);

        void onFavToggled(String staffId, Boolean isFavorite, CheckableImageView favButton);

        void onStaffViewed(Member staff);

        void openTarget(String url);
    }

    interface PageCallback {
        void onResult(Boolean success);
    }

    private final LayoutInflater inflater;
    private final String staffId;
    private final CellListener listener;
    private final List cells;
    /**
     * 0 until the first page has loaded. The next request asks for page + 1.
     */
    private int page = 0;
    private boolean lastPage = false;

    public StaffCellAdapter(Context context, String staffId, CellListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.staffId = staffId;
        this.listener = listener;
        // The header is always the first cell; coordinates follow it.
        this.cells = new ArrayList();
        this.cells.add(new StaffHeaderItem(staffId));
    }

    /**
     * Loads page 1. Pages already loaded are kept (the adapter outlives the view), so the callback
     * then runs at once.
     */
    public void loadFirstPage(PageCallback callback) {
        if (page > 0) {
            callback.onResult(true);
            return;
        }
        loadPage(1, callback);
    }

    public void loadNextPage(PageCallback callback) {
        loadPage(page + 1, callback);
    }

    public boolean isLastPage() {
        return lastPage;
    }

    private void loadPage(int pageNo, PageCallback callback) {
        SearchCondition condition = new SearchCondition();
        condition.setStaffId(staffId);
        CoordinateStaffApi.fetchCoordinatePage(pageNo, PAGE_SIZE, new SortOrder(), condition,
                (success, snapPage) -> onPageLoaded(pageNo, callback, success, snapPage));
    }

    private void onPageLoaded(int pageNo, PageCallback callback, Boolean success, SnapPage snapPage) {
        // A failure or a missing page keeps the cells and the page counter as they are.
        if (!success || snapPage == null) {
            callback.onResult(false);
            return;
        }
        int start = cells.size();
        for (Snap snap : (List<Snap>) snapPage.getSnaps()) {
            cells.add(new StaffCoordinateItem(snap));
        }
        page = pageNo;
        lastPage = !snapPage.getHasNext();
        notifyItemRangeInserted(start, cells.size() - start);
        callback.onResult(true);
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StaffListCell.CellType type = StaffListCell.CellType.fromViewType(viewType);
        View view = inflater.inflate(type.getLayoutRes(), parent, false);
        switch (type) {
            case HEADER_CELL:
                return new StaffDetailViewHolder(view, this);
            case COORDINATE_LIST_ITEM_CELL:
                return new StaffCoordinateViewHolder(view, listener);
            default:
                throw new RuntimeException("CellTypeにViewTypeが設定されていません");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CellViewHolder) holder).bind((StaffListCell) cells.get(position));
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((StaffListCell) cells.get(position)).getItemViewType();
    }

    @Override
    public void onStaffViewed(Member staff) {
        listener.onStaffViewed(staff);
    }

    @Override
    public void onLinkClicked(String url) {
        listener.onLinkClicked(url);
    }

    @Override
    public void onFavToggled(String staffId, Boolean isFavorite, CheckableImageView favButton) {
        listener.onFavToggled(staffId, isFavorite, favButton);
    }
}
