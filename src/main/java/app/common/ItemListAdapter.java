/*
 * RecyclerView adapter base that keeps its own item list and sends exact range notifications on
 * insert and remove; subclasses supply the view holders and binding. The constructor copies the
 * given list, while setItems adopts the caller's list object directly.
 */
package app.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter extends RecyclerView.Adapter {
    private List items;

    public ItemListAdapter(List items) {
        this.items = new ArrayList(items);
    }

    /**
     * Inserts the new items in order starting at position and then sends one range notification;
     * position may equal the current size to append, and a negative or larger position throws
     * IndexOutOfBoundsException.
     */
    public void insertItems(int position, List items) {
        int count = items.size();
        for(int i = 0; i < count; ++i) {
            this.items.add(position + i, items.get(i));
        }
        notifyItemRangeInserted(position, count);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Nullable
    public Object getItem(int index) {
        // -1, RecyclerView's NO_POSITION, maps to null; any other out-of-range index throws.
        return index == -1 ? null : this.items.get(index);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Removing at the same index count times takes out the block position to position + count - 1,
     * since later items shift down after each removal.
     */
    public void removeItems(int position, int count) {
        for(int i = 0; i < count; ++i) {
            this.items.remove(position);
        }
        notifyItemRangeRemoved(position, count);
    }

    private RecyclerView recyclerView;

    /**
     * Later changes to the caller's list show up here without any notification.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
