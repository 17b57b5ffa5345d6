/*
 * Row holder for the game banner layout. It looks up the action button at construction, and bind
 * leaves the view unchanged for any item.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageButton;

import app.config.ResourceIds;

class GameBannerViewHolder extends MyPageViewHolder {

    private final ImageButton actionButton;

    GameBannerViewHolder(View itemView) {
        super(itemView);
        actionButton = itemView.findViewById(ResourceIds.gameBannerButton);
    }

    @Override
    void bind(MyPageItem item) {
    }
}
