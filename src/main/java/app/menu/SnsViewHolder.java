/*
 * Binds four social icons so that each tap reads the matching URL from the bound SnsItem and
 * passes it to SnsListener.openUrl, which MenuAdapter forwards as openSnsUrl. The constructor
 * finds the icons once, and bind only installs handlers.
 */
package app.menu;

import android.view.View;
import android.widget.ImageView;

import app.config.ResourceIds;

class SnsViewHolder extends MenuViewHolder {
    private final SnsListener listener;
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private ImageView instagramIcon;
    private ImageView lineIcon;

    SnsViewHolder(View itemView, SnsListener listener) {
        super(itemView);
        this.listener = listener;
        facebookIcon = itemView.findViewById(ResourceIds.facebook);
        twitterIcon = itemView.findViewById(ResourceIds.twitter);
        instagramIcon = itemView.findViewById(ResourceIds.instagram);
        lineIcon = itemView.findViewById(ResourceIds.line);
    }

    /**
     * The URL is fetched from the item when the icon is tapped rather than stored, so the holder
     * keeps no per-item state beyond the captured item.
     */
    private void onFacebookClick(SnsItem item, View view) {
        listener.openUrl(item.getFacebookUrl());
    }

    private void onTwitterClick(SnsItem item, View view) {
        listener.openUrl(item.getTwitterUrl());
    }

    private void onInstagramClick(SnsItem item, View view) {
        listener.openUrl(item.getInstagramUrl());
    }

    private void onLineClick(SnsItem item, View view) {
        listener.openUrl(item.getLineUrl());
    }

    @Override
    void bind(MenuItem item) {
        // Any other item class is ignored, so the handlers from the previous bind stay active.
        if (!(item instanceof SnsItem)) {
            return;
        }
        SnsItem snsItem = (SnsItem) item;
        facebookIcon.setOnClickListener(view -> onFacebookClick(snsItem, view));
        twitterIcon.setOnClickListener(view -> onTwitterClick(snsItem, view));
        instagramIcon.setOnClickListener(view -> onInstagramClick(snsItem, view));
        lineIcon.setOnClickListener(view -> onLineClick(snsItem, view));
    }

    /**
     * One callback serves all four icons; the receiver can tell them apart only by the URL.
     */
    interface SnsListener {
        void openUrl(String url);
    }
}
