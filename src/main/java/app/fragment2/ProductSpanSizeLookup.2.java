package app.fragment2;

import androidx.recyclerview.widget.GridLayoutManager;

import app.home.list.ListItem;

class ProductSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ProductListFragment fragment;

    ProductSpanSizeLookup(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    // Content cells take one column, everything else spans both
    public int getSpanSize(int position) {
        // The lookup is installed before the adapter is created, so a null adapter is expected
        // here.
        if (this.fragment.getProductAdapter() == null) {
            return 1;
        }
        if (ListItem.ListItemType.fromCode(this.fragment.getProductAdapter().getItemType(position)) == ListItem.ListItemType.CONTENT) {
            return 1;
        }
        return 2;
    }
}
