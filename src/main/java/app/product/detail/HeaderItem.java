/*
 * Feed entry with no data; it only selects the recommendation header row type.
 */
package app.product.detail;

class HeaderItem extends ProductDetailViewItem {
    HeaderItem() {
    }

    @Override
    ProductDetailViewType getDetailViewType() {
        return ProductDetailViewType.RECOMMEND_HEADER;
    }
}
