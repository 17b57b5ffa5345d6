/*
 * List entry for the add-to-cart row. Its checked flag starts false, is set by ItemListAdapter
 * when the chosen sizes change, and picks the button label when the row is bound.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

// 各種ビューのリストに使うアイテムクラス - カート追加に関わるUI
class AddCartItem extends ListItem {
    private Boolean checked;

    public AddCartItem() {
        this.checked = false;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    @Override
    ViewType getViewType() {
        return ViewType.ADD_CART_CELL;
    }
}
