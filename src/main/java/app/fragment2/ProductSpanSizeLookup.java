package app.fragment2;

import androidx.recyclerview.widget.GridLayoutManager;

import app.product.detail.ProductDetailViewItem;

/**
 * RECOMMEND rows take one of the grid's two spans, so they sit side by side; all other rows span
 * the full width.
 */
class ProductSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ProductDetailFragment fragment;

    ProductSpanSizeLookup(ProductDetailFragment detailFragment) {
        this.fragment = detailFragment;
    }

    @Override
    public int getSpanSize(int position) {
        int viewType = ProductDetailFragment.getAdapter(fragment).getItemViewType(position);
        ProductDetailViewItem.ProductDetailViewType type = ProductDetailViewItem.ProductDetailViewType.fromCode(viewType);
        return type == ProductDetailViewItem.ProductDetailViewType.RECOMMEND ? 1 : 2;
    }
}
