/*
 * Base for RecyclerView holders; subclasses implement bind to copy a ListCell into their views.
 */
package app.list.cells;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class CellHolder extends RecyclerView.ViewHolder {

    CellHolder(View v) {
        super(v);
    }

    abstract void bind(ListCell l);
}
