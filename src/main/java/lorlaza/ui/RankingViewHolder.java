/*
 * Shows ranked products as a three-column grid inside the row, passing taps to the listener.
 */
package lorlaza.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;
import app.config.ResourceIds;
import app.product.Product;

class RankingViewHolder extends LorlaZaViewHolder {
    interface Listener {
        void onProductClick(Product product);
    }
    private final Listener listener;
    private RecyclerView recyclerView;

    RankingViewHolder(View view, Listener listener) {
        super(view);
        this.listener = listener;
        recyclerView = view.findViewById(ResourceIds.rankingList);
    }

    @Override
    void bind(LorlaZaItem anyItem) {
        // Rows of other item types, or with no context, are left unbound.
        if (!(anyItem instanceof RankingItem)) return;
        RankingItem item = (RankingItem)anyItem;

        Context context = itemView.getContext();
        if (context == null) return;

        // Same setup as the product row except that ItemAdapter gets true; the adapter and layout
        // manager are rebuilt on every bind.
        final ItemAdapter adapter
            = new ItemAdapter(context, item.getRankings(), true, listener::onProductClick);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
    }
}
