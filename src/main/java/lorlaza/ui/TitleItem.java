/*
 * Row item for a section heading; its text is read from the ListingType's display name each time
 * getText is called.
 */
package lorlaza.ui;

import app.common.ListingType;

class TitleItem extends LorlaZaItem {

    private final ListingType title;

    TitleItem(ListingType title) {
        this.title = title;
    }

    @Override
    ItemViewType getViewType() {
        return ItemViewType.TITLE;
    }

    String getText() {
        return title.getDisplayName();
    }
}
