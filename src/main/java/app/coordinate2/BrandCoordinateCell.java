/*
 * Supplies the brand row: wraps one snap and fetches up to three other snaps of the same brand for
 * the thumbnails, keeping them after the first successful fetch.
 */
package app.coordinate2;

import app.api.CoordinateStaffApi;
import app.search.SearchCondition;
import app.search.SortOrder;
import app.snap.Snap;
import app.snap.SnapPage;

import java.util.ArrayList;
import java.util.List;

public class BrandCoordinateCell extends ListCell {
    private final Snap item;
    private final String brandId;
    private List relatedItems;
    interface RelatedCallback { void accept(Boolean found, List items); }

    public BrandCoordinateCell(Snap item) {
        this.item = item;
        this.brandId = item.getBusinessCode();
        // An empty brand code starts with an empty list, so loadRelated answers at once with
        // success and no items and sends no request.
        this.relatedItems = brandId.isEmpty() ? new ArrayList() : null;
    }

    @Override
    CellType getViewType() {
        return CellType.BRAND_OTHER_COORDINATE_LIST_CELL;
    }

    public Snap getItem() {
        return this.item;
    }

    /**
     * Serves the kept list if there is one; otherwise it requests page 1 of 4 snaps filtered by
     * brand, and the answer arrives through onRelatedLoaded.
     */
    public void loadRelated(RelatedCallback callback) {
        List list = this.relatedItems;
        if (list != null) {
            callback.accept(Boolean.TRUE, list);
            return;
        }

        SortOrder order = new SortOrder();
        SearchCondition condition = new SearchCondition();
        condition.addBrand(this.brandId);
        CoordinateStaffApi.fetchCoordinatePage(1, 4, order, condition,
                (success, page) -> onRelatedLoaded(callback, success, page));
    }

    /**
     * Drops the cell's own snap and stops at three: [A, self, B, C] gives [A, B, C], and [A, B, C,
     * D] gives [A, B, C]. A failure is not kept, so the next call fetches again.
     */
    private void onRelatedLoaded(RelatedCallback callback, Boolean success, SnapPage page) {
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
            this.relatedItems = filtered;
            callback.accept(Boolean.TRUE, filtered);
        } else {
            callback.accept(Boolean.FALSE, null);
        }
    }
}
