/*
 * Builds one flat list of gallery entries from movie files, an optional main image and further
 * images, and serves it to a RecyclerView through a single cell layout. Each holder it creates
 * reports clicks back here, and onItemClicked turns the clicked entry into a list index and
 * forwards it to the Listener. Images go to onImageClick by index and files go to onFileClick with
 * their MovieSize. The list is fixed at construction; nothing adds or removes entries later.
 */
package app.gallery.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.config.LayoutRes;
import app.product.MovieSize;
import app.product.ProductImage;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {

    public interface Listener {

        void onImageClick(int position);

        void onFileClick(int position, MovieSize file);
    }

    private final Listener listener;

    private final List items;

    private final LayoutInflater inflater;


    /**
     * Order is files, then the main image, then the other images, so image indices are offset by
     * the file count: with two files and a main image, the main image is index 2 and the first of
     * images is index 3.
     */
    public ItemAdapter(Context context, ProductImage mainImage, List images, List files, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        List allItems = new ArrayList();
        if (files != null) {
            for (int i = 0; i < files.size(); ++i) {
                allItems.add(FileItem.of((MovieSize)files.get(i)));
            }
        }
        if (mainImage != null) {
            allItems.add((ImageItem.of(mainImage)));
        }
        // Unlike files and mainImage, images is not null-checked, so callers must pass at least an
        // empty list.
        for (int i = 0; i < images.size(); ++i) {
            allItems.add((ImageItem.of((ProductImage)images.get(i))));
        }
        this.items = allItems;
    }

    private ListItem getItem(int pos) {
        return (ListItem) items.get(pos);
    }

    /**
     * The index comes from searching the list for the entry rather than from the holder's
     * position, and that whole-list index, files included, is what both listener calls receive.
     */
    private void onItemClicked(ListItem item) {
        int index = items.indexOf(item);
        if (item instanceof ImageItem) {
            listener.onImageClick(index);
            return;
        }
        listener.onFileClick(index, ((FileItem) item).getFile());
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * onCreateViewHolder
     * Inflate the item layout and create the holder
     *
     * @param parent   {@code ViewGroup}
     * @param viewType int
     * @return the new {@link ItemViewHolder}
     * @see RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: files and images share the same layout and differ only in what bind
        // puts in the thumbnail.
        View view = inflater.inflate(LayoutRes.galleryItem, parent, false);
        return new ItemViewHolder(view, (item) -> {
            ItemAdapter.this.onItemClicked(item);
        });
    }

    /**
     * getItemCount
     * Get the number of items in this recycler view
     *
     * @return int
     * @see RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

}
