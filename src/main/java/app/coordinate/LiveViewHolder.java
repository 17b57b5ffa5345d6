/*
 * Shows the live row: the web view loads a bundled HTML asset once when the holder is created, and
 * each bind only rewires the container's click to the item's listener.
 */
package app.coordinate;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ResourceIds;

import com.dranolix.app.msrc.widget.CustomWebView;

public class LiveViewHolder extends BaseHolder {
    ConstraintLayout container;
    CustomWebView webView;

    LiveViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(ResourceIds.liveContainer);
        webView = itemView.findViewById(ResourceIds.liveWebView);
        // Loaded in the constructor rather than in bind, so rebinding a recycled holder does not
        // reload the page.
        webView.loadAssetUrl("html/live_banner/20211001.html");
    }

    @Override
    public void bind(TopItem item) {
        if (!(item instanceof LiveItem)) return;

        LiveItem liveItem = (LiveItem) item;

        final LiveItem.LiveClickListener listener = liveItem.getListener();
        container.setOnClickListener(v -> {
            listener.onClick();
        });
    }
}
