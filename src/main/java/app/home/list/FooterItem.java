/*
 * Marks the FOOTER row at the end of the list and carries no data.
 */
package app.home.list;

/**
 * フッター部分を表すアイテム
 */
class FooterItem extends ListItem {
    FooterItem() {}

    @Override
    ListItemType getViewType() {
        return ListItemType.FOOTER;
    }
}
