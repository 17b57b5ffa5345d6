/*
 * Binds the add-to-cart row. The button label follows the item's checked flag, and a click goes to
 * the listener, which ItemListAdapter supplies as itself.
 */
package com.dranolix.app.msrc.widget.coordinate.detail.item_list_popup;

import android.view.View;
import android.widget.Button;

import app.config.ResourceIds;
import app.config.StringRes;

/**
 * 商品一覧に表示されるカートへの追加ボタンを制御するViewHolder
 */
class AddCartViewHolder extends ItemViewHolder {
    private final AddCartListener listener;
    private final Button button;

    /**
     * コンストラクタ
     *
     * @param view 表示ビュー
     * @param listener カート追加アクションのリスナ
     */
    AddCartViewHolder(View view, AddCartListener listener) {
        super(view);
        this.listener = listener;
        this.button = (Button) view.findViewById(ResourceIds.add_cart_button);
    }

    /**
     * カート追加ボタンを押した時に処理される
     *
     * @param sender  押下ボタン
     */
    private void onButtonClicked(View sender) {
        listener.addToCart();
    }

    /**
     * 商品情報を表示に反映する
     *
     * @param item 商品一覧アイテム
     */
    @Override
    void bind(ListItem item) {
        // An item of any other type leaves the row unchanged.
        if (false == (item instanceof AddCartItem))
            return;

        AddCartItem addCartItem = (AddCartItem) item;
        Boolean enabled = addCartItem.getChecked();
        // Only the text changes; the button stays clickable in both states.
        button.setText(enabled ? StringRes.add_cart_enabled : StringRes.add_cart_disabled);

        // The click listener is set again on every bind. It does not depend on the item, so a
        // recycled holder behaves the same.
        button.setOnClickListener(this::onButtonClicked);

    }


    interface AddCartListener {
        void addToCart();
    }
}
