/*
 * Marks the closing footer row, mapped to the FOOTER view type.
 */
package lorlaza.ui;

class FooterItem extends LorlaZaItem {
    @Override
    ItemViewType getViewType() {
        return ItemViewType.FOOTER;
    }
}
