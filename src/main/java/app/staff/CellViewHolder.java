package app.staff;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * bind gets the row at the holder's position. Each subclass ignores rows of other types.
 */
abstract class CellViewHolder extends RecyclerView.ViewHolder {
    CellViewHolder(View itemView) {
        super(itemView);
    }

    abstract void bind(StaffListCell item);
}
