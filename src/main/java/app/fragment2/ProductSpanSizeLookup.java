package app.fragment2;

import androidx.recyclerview.widget.GridLayoutManager;

import app.home.list.ListItem;
import app.product.detail.ProductDetailViewItem;

/**
 * Span sizes of the two-column grids. On the product detail, RECOMMEND rows take one of the
 * grid's two spans, so they sit side by side; all other rows span the full width. On the product
 * list, content cells take one column and everything else spans both.
 */
class ProductSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ProductDetailFragment fragment;
    final ProductListFragment listFragment;

    ProductSpanSizeLookup(ProductDetailFragment detailFragment) {
        this.fragment = detailFragment;
        this.listFragment = null;
    }

    ProductSpanSizeLookup(ProductListFragment fragment) {
        this.fragment = null;
        this.listFragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        if (this.listFragment != null) {
            return getListSpanSize(position);
        }
        int viewType = ProductDetailFragment.getAdapter(fragment).getItemViewType(position);
        ProductDetailViewItem.ProductDetailViewType type = ProductDetailViewItem.ProductDetailViewType.fromCode(viewType);
        return type == ProductDetailViewItem.ProductDetailViewType.RECOMMEND ? 1 : 2;
    }

    private int getListSpanSize(int position) {
        // The lookup is installed before the adapter is created, so a null adapter is expected
        // here.
        if (this.listFragment.getProductAdapter() == null) {
            return 1;
        }
        if (ListItem.ListItemType.fromCode(this.listFragment.getProductAdapter().getItemViewType(position)) == ListItem.ListItemType.CONTENT) {
            return 1;
        }
        return 2;
    }
}
