/*
 * Holds the footer row's view; binding does nothing because nothing varies.
 */
package lorlaza.ui;

import android.view.View;

class FooterViewHolder extends LorlaZaViewHolder {
    FooterViewHolder(View v) {
        super(v);
    }

    @Override
    void bind(LorlaZaItem item) {}
}
