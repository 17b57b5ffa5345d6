/*
 * Holder for the main menu row. It finds the left and right buttons at construction, while bind
 * sets no state or click handlers for any item.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageButton;

import app.config.ResourceIds;

class MainMenuViewHolder extends MyPageViewHolder {

    private final ImageButton leftButton;
    private final ImageButton rightButton;

    MainMenuViewHolder(View itemView) {
        super(itemView);
        leftButton = itemView.findViewById(ResourceIds.mainMenuLeftButton);
        rightButton = itemView.findViewById(ResourceIds.mainMenuRightButton);
    }

    @Override
    void bind(MyPageItem item) {
    }
}
