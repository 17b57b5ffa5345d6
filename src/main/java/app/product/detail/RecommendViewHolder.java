/*
 * Base holder for recommendation rows; each subclass's bind fills its row from one
 * ProductDetailViewItem.
 */
package app.product.detail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecommendViewHolder extends RecyclerView.ViewHolder {
    abstract void bind(ProductDetailViewItem item);

    RecommendViewHolder(View itemView) {
        super(itemView);
    }
}
