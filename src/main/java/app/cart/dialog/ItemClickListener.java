/*
 * Click listener that captures one stock row's data when the row is built and, on each tap,
 * forwards that data with the tapped view to CartItemDialog.handleItemClick, which reports an
 * add-to-cart to the parent fragment.
 */
package app.cart.dialog;

import android.view.View;

import app.common.StockStatus;
import app.product.ProductStock;

public final class ItemClickListener implements View.OnClickListener{
    public final CartItemDialog dialog;
    public final String name;
    public final String productId;
    public final StockStatus saleType;
    public final ProductStock cartItem;

    public ItemClickListener(CartItemDialog dialogArg, String nameArg, String productIdArg, StockStatus saleTypeArg, ProductStock cartItemArg) {
        dialog = dialogArg;
        name = nameArg;
        productId = productIdArg;
        saleType = saleTypeArg;
        cartItem = cartItemArg;
    }

    @Override
    public final void onClick(View view) {
        CartItemDialog.handleItemClick(dialog, name, productId, saleType, cartItem, view);
    }
}
