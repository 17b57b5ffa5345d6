/*
 * Feed entry carrying a list of products and the listener to call when one is selected, for the
 * similar-images row type. LoopingViewHolder reads both fields and hides the row when the list is
 * empty.
 */
package app.product.detail;

import app.product.ProductInfo;

import java.util.List;

public class SimilarImagesFeedItem extends ProductDetailViewItem {
    private final SimilarImagesClickListener listener;
    private final List<ProductInfo> items;

    public interface SimilarImagesClickListener {
        void onSelect(ProductInfo item);
    }

    SimilarImagesFeedItem(SimilarImagesClickListener listener, List<ProductInfo> items) {
        this.listener = listener;
        this.items = items;
    }

    public SimilarImagesClickListener getListener() {
        return listener;
    }

    public List<ProductInfo> getItems() {
        return items;
    }

    @Override
    ProductDetailViewType getDetailViewType() {
        return ProductDetailViewType.SIMILAR_IMAGES;
    }
}
