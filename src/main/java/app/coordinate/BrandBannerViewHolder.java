/*
 * Binds a BrandBannerItem into a horizontally scrolling RecyclerView: the constructor looks up the
 * list view once, and each bind builds a fresh thumbnail adapter whose clicks are forwarded to the
 * item's listener.
 */
package app.coordinate;

import app.gallery2.ThumbnailAdapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ResourceIds;

public class BrandBannerViewHolder extends BaseHolder {

    private RecyclerView recyclerView;

    BrandBannerViewHolder(View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(ResourceIds.brandBannerRecyclerView);
    }

    @Override
    public void bind(TopItem item) {
        // Items of any other type are ignored, leaving the previous binding in place.
        if (!(item instanceof BrandBannerItem)) return;

        Context context = itemView.getContext();
        if (context == null) return;

        BrandBannerItem brandBannerItem = (BrandBannerItem) item;
        // A new adapter and layout manager are created on every bind, so a recycled holder
        // replaces the previous item's list entirely.
        ThumbnailAdapter adapter = new ThumbnailAdapter(context, brandBannerItem.getBrands(), brand -> {
            brandBannerItem.getListener().onBrandClick(brand);
        });
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
