/*
 * Binds a SubBannerItem into a horizontal RecyclerView: each bind builds a sub-banner adapter over
 * the item's banners, forwards banner clicks to the item's onItemClick, and sets a new horizontal
 * linear layout manager.
 */
package app.coordinate;

import app.subbanner.SubBannerAdapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ResourceIds;

public class SubBannerViewHolder extends BaseHolder {

    private RecyclerView recyclerView;

    SubBannerViewHolder(View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(ResourceIds.subBannerRecyclerView);
    }

    @Override
    public void bind(TopItem item) {
        // Returns early with no context or a non-sub-banner item, keeping whatever was bound
        // before.
        Context context = itemView.getContext();
        if (context == null) return;

        if (!(item instanceof SubBannerItem)) return;

        SubBannerItem subBannerItem = (SubBannerItem) item;
        SubBannerAdapter adapter = new SubBannerAdapter(context,
                subBannerItem.getItems(),
                banner -> subBannerItem.getListener().onItemClick(banner));
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
