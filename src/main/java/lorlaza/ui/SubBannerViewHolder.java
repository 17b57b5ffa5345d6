/*
 * Shows sub banners in a horizontally scrolling grid. The holder is the SubBannerAdapter's
 * listener and forwards each tapped banner to its own listener, so a tap reaches the list adapter
 * in two hops.
 */
package lorlaza.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ResourceIds;
import app.product.Banner;
import app.subbanner.SubBannerAdapter;

import java.util.List;

class SubBannerViewHolder extends LorlaZaViewHolder implements SubBannerAdapter.Listener {
    interface Listener {
        void onBannerClick(Banner banner);
    }

    private final Listener listener;
    private RecyclerView recyclerView;

    SubBannerViewHolder(View view, Listener listener) {
        super(view);
        this.listener = listener;
        recyclerView = view.findViewById(ResourceIds.subBannerList);
    }

    @Override
    void bind(LorlaZaItem anyItem) {
        if (!(anyItem instanceof SubBannerItem)) return;
        SubBannerItem item = (SubBannerItem)anyItem;

        final Context context = itemView.getContext();
        final List<Banner> list = item.getSubBanners();
        final SubBannerAdapter adapter = new SubBannerAdapter(context, list, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);

        // With horizontal orientation a GridLayoutManager's span count is the number of rows: one
        // row for zero or one banner, two rows otherwise. Example: 5 banners give 2 rows, filled
        // column by column.
        final int column = list.size() < 2 ? 1 : 2;
        final LinearLayoutManager layoutManager = new GridLayoutManager(context, column);
        // The grid is given LinearLayoutManager.HORIZONTAL through setOrientation before being
        // attached to the list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps up to 20 off-screen banner views cached so scrolling back to them needs no rebind.
        recyclerView.setItemViewCacheSize(20);
    }

    @Override
    public void onBannerClick(Banner banner) {
        listener.onBannerClick(banner);
    }
}
