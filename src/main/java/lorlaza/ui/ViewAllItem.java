/*
 * Row item recording which section a view-all link belongs to, as the ListingType passed on tap.
 */
package lorlaza.ui;

import app.common.ListingType;

class ViewAllItem extends LorlaZaItem {

    private final ListingType viewAll;

    ViewAllItem(ListingType viewAll) {
        this.viewAll = viewAll;
    }

    @Override
    ItemViewType getViewType() {
        return ItemViewType.VIEW_ALL;
    }

    ListingType getViewAll() {
        return viewAll;
    }
}
