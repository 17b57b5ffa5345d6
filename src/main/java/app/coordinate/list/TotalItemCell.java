/*
 * Immutable total row: a label and a count, which TotalViewHolder renders on one line.
 */
package app.coordinate.list;

public class TotalItemCell extends ListItem {
    private final String label;
    private final Integer count;

    public TotalItemCell(String label, Integer count) {
        this.label = label;
        this.count = count;
    }

    @Override
    ViewType getViewType() {
        return ViewType.LIST_TOTAL_ITEM_CELL;
    }

    public String getLabel() {
        return label;
    }

    public Integer getCount() {
        return count;
    }
}
