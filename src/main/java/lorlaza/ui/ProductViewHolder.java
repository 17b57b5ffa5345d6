/*
 * Shows a product list as a three-column grid inside the row, passing product taps to the
 * listener.
 */
package lorlaza.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;
import app.config.ResourceIds;
import app.product.Product;

class ProductViewHolder extends LorlaZaViewHolder {
    private final Listener listener;
    private RecyclerView recyclerView;

    interface Listener {
        void onProductClick(Product product);
    }

    ProductViewHolder(View view, Listener listener) {
        super(view);
        this.listener = listener;
        recyclerView = view.findViewById(ResourceIds.productList);
    }

    @Override
    void bind(LorlaZaItem anyItem) {
        // An item of another type is ignored, and so is a missing context, leaving the row as it
        // was.
        if (!(anyItem instanceof ProductItem)) return;
        ProductItem item = (ProductItem)anyItem;

        Context context = itemView.getContext();
        if (context == null) return;

        // A new adapter and GridLayoutManager are made on every bind, replacing the previous ones;
        // the false flag is where this holder differs from the ranking holder.
        final ItemAdapter adapter
                = new ItemAdapter(context, item.getProducts(), false, listener::onProductClick);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
    }
}
