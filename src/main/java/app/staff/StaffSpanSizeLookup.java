/*
 * Gives every cell a full row of two spans, except coordinate list items, which take one span each
 * and so sit two to a row.
 */
package app.staff;

import androidx.recyclerview.widget.GridLayoutManager;

class StaffSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final StaffDetailFragment fragment;

    StaffSpanSizeLookup(StaffDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        StaffCellAdapter adapter = StaffDetailFragment.getAdapter(this.fragment);
        // Until the fragment has an adapter, every position takes one span.
        if (adapter == null) return 1;
        StaffListCell.CellType type = StaffListCell.CellType.fromViewType(adapter.getItemViewType(position));
        return type != StaffListCell.CellType.COORDINATE_LIST_ITEM_CELL ? 2 : 1;
    }
}
