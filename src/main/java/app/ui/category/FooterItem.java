/*
 * Row model for the closing footer row, which holds no data.
 */
package app.ui.category;

class FooterItem extends ListItem {
    @Override
    ViewType viewType() {
        return ViewType.FOOTER;
    }
}
