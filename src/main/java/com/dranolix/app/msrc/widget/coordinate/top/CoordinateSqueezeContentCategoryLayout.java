/*
 * A divided vertical list of categories with a leading null row standing for "no selection",
 * reporting taps through OnCategorySelectedListener. The constructor shows an adapter over an
 * empty list. setCategoryList replaces it with an adapter built from the given categories. Each
 * adapter copies its input and prepends null, so the row count is the list size plus one, and a
 * tap on row 0 hands null to the listener. Rows display each category's name field, and the
 * listener must be set before rows are tapped.
 */
package com.dranolix.app.msrc.widget.coordinate.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.ArrayList;
import java.util.List;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class CoordinateSqueezeContentCategoryLayout extends ConstraintLayout {
    private RecyclerView recyclerView;
    /**
     * Gets the tapped category or null; the adapter calls it without checking for null.
     */
    private OnCategorySelectedListener listener;

    public CoordinateSqueezeContentCategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSqueezeContentCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view;
        CategoryAdapter adapter;
        LinearLayoutManager layoutManager;
        List list;

        // Inflates into this layout; the inflated content must hold the categoryList view.
        view = View.inflate(context, LayoutRes.squeezeContentCategory, this);
        recyclerView = view.findViewById(ResourceIds.categoryList);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Until setCategoryList runs, only the single "no selection" row is shown.
        list = new ArrayList();
        adapter = new CategoryAdapter(list);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration;
        itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Replaces the whole adapter. The given list is copied, so edits made to it afterwards are not
     * shown, and passing null makes the copy throw.
     */
    public void setCategoryList(List<CategoryCatalog.Category> list) {
        CategoryAdapter adapter;

        adapter = new CategoryAdapter(list);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(CategoryCatalog.Category category);
    }

    /**
     * Owns a private copy with null at index 0. Example: categories A and B give three rows, null,
     * A, B.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private final List<CategoryCatalog.Category> items;

        CategoryAdapter(List<CategoryCatalog.Category> list) {
            items = new ArrayList<>(list);
            // leading null entry stands for "no selection"
            items.add(0, null);
        }

        /**
         * Passes the item as is, so the first row reports null to the outer listener.
         */
        private void onItemClicked(CategoryCatalog.Category item, View view) {
            listener.onCategorySelected(item);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater;
            View view;
            CategoryViewHolder holder;

            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(LayoutRes.squeezeContentCategoryItem, parent, false);
            holder = new CategoryViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(CategoryViewHolder holder, int position) {
            CategoryCatalog.Category item;
            String name;

            // Position maps directly into items, so position 1 is the first category the caller
            // passed.
            item = items.get(position);
            // Null gets the fixed "no selection" label; any other item shows its name.
            name = (item != null ? item.name : "指定なし");

            holder.nameView.setText(name);

            // Rebinding replaces the handler on the recycled row, so each tap reports the item now
            // bound there.
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(item, view);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                // The label view is found once when the row is created and reused on every bind.
                nameView = itemView.findViewById(ResourceIds.itemName);
            }
        }
    }
}
