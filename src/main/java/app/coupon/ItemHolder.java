/*
 * Base ViewHolder for coupon-list rows; CouponAdapter casts each holder to it and calls bind with
 * the item.
 */
package app.coupon;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemHolder extends RecyclerView.ViewHolder {
    ItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(ListItem item);
}
