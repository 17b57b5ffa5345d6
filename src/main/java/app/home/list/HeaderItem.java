/*
 * Carries the product count shown in the HEADER row; the adapter may pass zero.
 */
package app.home.list;

/**
 * ヘッダー部分制御のためのアイテム
 */
class HeaderItem extends ListItem {
    private final int count;

    HeaderItem(int count) {
        this.count = count;
    }

    @Override
    ListItemType getViewType() {
        return ListItemType.HEADER;
    }

    int getCount() {
        return count;
    }
}
