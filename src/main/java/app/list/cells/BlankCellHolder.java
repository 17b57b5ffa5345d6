/*
 * Holder whose bind leaves its view untouched, whatever cell it receives.
 */
package app.list.cells;

import android.view.View;

class BlankCellHolder extends CellHolder {

    BlankCellHolder(View v) {
        super(v);
    }

    @Override
    void bind(ListCell l) {
    }
}
