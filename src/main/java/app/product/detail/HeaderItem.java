package app.product.detail;

/**
 * Header row with no data. Only its view type matters.
 */
class HeaderItem extends ProductDetailViewItem {
    HeaderItem() {
    }

    @Override
    ProductDetailViewType getViewType2() {
        return ProductDetailViewType.RECOMMEND_HEADER;
    }
}
