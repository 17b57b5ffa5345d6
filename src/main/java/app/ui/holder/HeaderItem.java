/*
 * List row model that reports HEADER as its view type and carries no data.
 */
package app.ui.holder;

class HeaderItem extends MyPageItem {

    @Override
    ViewType getViewType() {
        return ViewType.HEADER;
    }
}
