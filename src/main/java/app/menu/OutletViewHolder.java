/*
 * Makes the whole outlet layout a single tap target that calls OutletListener.openOutlet. The
 * item's class is checked, but the item carries no data, so the host decides the destination.
 */
package app.menu;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ResourceIds;

class OutletViewHolder extends MenuViewHolder {
    interface OutletListener {
        void openOutlet();
    }

    private final OutletListener listener;
    private ConstraintLayout outletLayout;

    OutletViewHolder(View itemView, OutletListener listener) {
        super(itemView);
        this.listener = listener;
        outletLayout = itemView.findViewById(ResourceIds.outletLayout);
    }

    private void onOutletClick(View view) { listener.openOutlet(); }

    @Override
    void bind(MenuItem item) {
        // Any other item class leaves the handler from an earlier bind in place.
        if (!(item instanceof OutletItem)) {
            return;
        }
        outletLayout.setOnClickListener(view -> onOutletClick(view));
    }
}
