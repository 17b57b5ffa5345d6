/*
 * Placeholder row shown when no product could be listed.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

// 表示できる商品が無い時のアイテム
class NothingItem extends ListItem {

    @Override
    ViewType getViewType() {
        return ViewType.ITEM_NOTHING_CELL;
    }
}
