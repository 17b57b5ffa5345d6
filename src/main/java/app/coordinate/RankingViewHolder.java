/*
 * Shows a RankingItem in the same three-column grid as ProductViewHolder, differing only in
 * passing true as the item adapter's boolean flag; product clicks go to the ranking item's
 * listener.
 */
package app.coordinate;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;
import app.config.ResourceIds;

public class RankingViewHolder extends BaseHolder {

    private TableLayout tableLayout;
    private RecyclerView recyclerView;

    RankingViewHolder(View itemView) {
        super(itemView);

        tableLayout = itemView.findViewById(ResourceIds.rankingTableLayout);
        recyclerView = itemView.findViewById(ResourceIds.rankingRecyclerView);
    }

    @Override
    public void bind(TopItem item) {
        Context context = itemView.getContext();
        if (context == null) return;

        // Context and type are both checked before building the adapter; either failing leaves the
        // previous grid in place.
        if (!(item instanceof RankingItem)) return;

        RankingItem rankingItem = (RankingItem) item;
        ItemAdapter adapter = new ItemAdapter(context, rankingItem.getItems(), true, product -> {
            rankingItem.getListener().onProductClick(product);
        });
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
    }
}
