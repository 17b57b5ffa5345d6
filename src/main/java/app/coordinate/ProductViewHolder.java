/*
 * Shows a ProductItem as a three-column grid: each bind creates an item adapter over the products
 * with its boolean flag false, and forwards product clicks to the item's listener.
 */
package app.coordinate;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;
import app.config.ResourceIds;

public class ProductViewHolder extends BaseHolder {

    private RecyclerView recyclerView;

    ProductViewHolder(View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(ResourceIds.productRecyclerView);
    }

    @Override
    public void bind(TopItem item) {
        // Checked before the type test; a missing context or a non-product item returns without
        // touching the grid.
        Context context = itemView.getContext();
        if (context == null) return;

        if (!(item instanceof ProductItem)) return;

        ProductItem productItem = (ProductItem) item;
        ItemAdapter adapter = new ItemAdapter(context, productItem.getProducts(), false, product -> {
            productItem.getListener().onProductClick(product);
        });
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
    }
}
