/*
 * Wraps one Member as a favorites list entry of view type STAFF_LIST_ITEM_CELL, which
 * StaffListViewHolder reads back through getItem.
 */
package com.dranolix.app.msrc.widget.favorite;

import app.snap.Member;

public class StaffListItem extends FavoriteListItem {
    private final Member item;

    public StaffListItem(Member item) {
        this.item = item;
    }

    @Override
    ViewType getViewType() {
        return ViewType.STAFF_LIST_ITEM_CELL;
    }

    public Member getItem() {
        return item;
    }
}
