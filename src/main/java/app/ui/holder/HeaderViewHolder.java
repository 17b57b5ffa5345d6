/*
 * Holder for the header row; binding changes nothing, so the inflated layout shows as is.
 */
package app.ui.holder;

import android.view.View;

class HeaderViewHolder extends MyPageViewHolder {

    HeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(MyPageItem item) {
    }
}
