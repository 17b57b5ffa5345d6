/*
 * Holder for rows with no content; binding any item leaves the view untouched.
 */
package app.product.detail;

import android.view.View;

class EmptyViewHolder extends RecommendViewHolder {
    EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(ProductDetailViewItem item) {
    }
}
