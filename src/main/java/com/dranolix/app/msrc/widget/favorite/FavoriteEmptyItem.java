/*
 * Represents the placeholder row shown when a favorites tab has nothing in it. The prompt text is
 * chosen from the tab once, in the constructor, and the item reports the empty-cell view type.
 */
package com.dranolix.app.msrc.widget.favorite;

public class FavoriteEmptyItem extends FavoriteListItem {

    private final String message;

    public FavoriteEmptyItem(FavoriteHeaderTabLayout.Tab tab) {
        // This generic prompt stays for any tab value that no case below matches; a null tab would
        // throw from the switch itself.
        String message = "お気に入りを登録しましょう。";
        switch (tab) {
            case ITEM:
                message = "お気に入り商品を登録しましょう。";
            break;
            case COORDINATE:
                message = "お気に入りコーディネートを登録しましょう。";
            break;
            case STAFF:
                message = "お気に入りスタッフを登録しましょう。";
            break;
        }
        this.message = message;
    }

    @Override
    ViewType getViewType() {
        return ViewType.ITEM_EMPTY_CELL;
    }

    public String getMessage() {
        return message;
    }
}
