/*
 * A vertical list of sub-categories for picking one. setCategoryList builds a fresh adapter around
 * a copy of the given list with an extra leading null row, and a tap on any row, the null row
 * included, goes straight to the SubCategoryListener.
 */
package com.dranolix.app.msrc.widget;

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

import res.R;

public class ProductListSqueezeSubCategoryLayout extends ConstraintLayout {
    public interface SubCategoryListener {
        void onSubCategorySelected(CategoryCatalog.Category subCategory);
    }

    public class SubCategoryAdapter extends RecyclerView.Adapter {
        /**
         * Copy of the given categories with null at index 0, so its size is always one more than
         * the input's.
         */
        private final List items;

        public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;

            public SubCategoryViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.sub_category_name);
            }
        }

        SubCategoryAdapter(List items) {
            // Copying keeps the caller's list, such as filter.top.children, from gaining the null
            // row; a null input yields a list holding only that row.
            this.items = items == null ? new ArrayList<>() : new ArrayList<CategoryCatalog.Category>(items);
            // the first row stands for "no selection"
            this.items.add(0, null);
        }

        @Override
        public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_squeeze_sub_category_item, parent, false);
            return new SubCategoryViewHolder(itemView);
        }

        public void bindItem(SubCategoryViewHolder holder, int position) {
            final CategoryCatalog.Category item = (CategoryCatalog.Category) items.get(position);
            // The null row shows the not-specified label and reports null when tapped.
            String name = item == null ? "指定なし" : item.name;
            holder.nameView.setText(name);
            // The lambda captures the item bound here, so after a holder is reused for another
            // position its click reports the newly bound item.
            holder.itemView.setOnClickListener(v -> {onItemClicked(item, v);});
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SubCategoryViewHolder) holder, position);
        }

        private void onItemClicked(CategoryCatalog.Category item, View view) {
            listener.onSubCategorySelected(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private SubCategoryListener listener;
    private RecyclerView recyclerView;

    public ProductListSqueezeSubCategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListSqueezeSubCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.product_list_squeeze_sub_category_layout, this);
        recyclerView = findViewById(R.id.sub_category_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list, which the adapter turns into the single not-specified row.
        recyclerView.setAdapter(new SubCategoryAdapter(new ArrayList<>()));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
    }

    public void setCategoryList(List<CategoryCatalog.Category> categories) {
        // A new adapter per call replaces the old one outright instead of updating it in place.
        SubCategoryAdapter adapter = new SubCategoryAdapter(categories);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setListener(SubCategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
