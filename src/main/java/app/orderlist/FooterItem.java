/*
 * Marks the single footer row that both adapters append after their data rows.
 */
package app.orderlist;

/**
 * フッターのデータ表す
 */
class FooterItem extends ListItem {
    @Override
    ViewType getViewType() {
        return ViewType.FOOTER;
    }
}
