/*
 * List entry for the comment row. It carries the whole Snap, whose content CommentViewHolder
 * renders as HTML, and maps to COMMENT_CELL.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import app.snap.Snap;

/**
 * コメント表示アイテム
 */
class CommentItem extends ListItem {
    private final Snap item;

    /**
     * コンストラクタ
     *
     * @param coordinate - コメントが含まれているスナップ情報
     */
    CommentItem(Snap coordinate) {
        this.item = coordinate;
    }

    public Snap getItem() {
        return this.item;
    }

    @Override
    ViewType getViewType() {
        return ViewType.COMMENT_CELL;
    }
}
