/*
 * Fills an empty-state row by finding the message view once in the constructor and copying a
 * FavoriteEmptyItem's prompt into it on each bind.
 */
package com.dranolix.app.msrc.widget.favorite;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

class FavoriteEmptyViewHolder extends FavoriteViewHolder {

    private TextView messageText;

    FavoriteEmptyViewHolder(View view) {
        super(view);
        messageText = view.findViewById(ResourceIds.favoriteEmptyMessage);
    }

    @Override
    void bind(FavoriteListItem item) {
        // Other item kinds are ignored, so the text from the previous bind stays shown.
        if (!(item instanceof FavoriteEmptyItem)) {
            return;
        }

        FavoriteEmptyItem emptyItem = (FavoriteEmptyItem)item;
        messageText.setText(emptyItem.getMessage());
    }
}
