/*
 * Shows categories in a vertical RecyclerView with dividers, led by a null row that means no
 * category filter. Each row tap goes to CategoryListener as that row's Category, or null for the
 * first row. setCategoryList swaps in a new CategoryAdapter built from a copy of the given list,
 * so the view does not hold the caller's list. The listener is invoked with no null check, so
 * setListener must be called before rows can be tapped.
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

import app.config.LayoutRes;
import app.config.ResourceIds;

public class ProductListSqueezeCategoryLayout extends ConstraintLayout {

    public interface CategoryListener {
        void onCategorySelected(CategoryCatalog.Category category);
    }

    private CategoryListener listener;
    private RecyclerView recyclerView;

    public ProductListSqueezeCategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListSqueezeCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, LayoutRes.productListSqueezeCategory, this);
        recyclerView = view.findViewById(ResourceIds.categoryList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // An empty starting list leaves only the placeholder row until setCategoryList runs.
        recyclerView.setAdapter(new CategoryAdapter(new ArrayList<>()));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Each call discards the previous adapter and its data. An empty list still yields the single
     * placeholder row.
     */
    public void setCategoryList(List<CategoryCatalog.Category> categoryList) {
        CategoryAdapter adapter = new CategoryAdapter(categoryList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public class CategoryAdapter extends RecyclerView.Adapter {

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            final TextView title;

            public CategoryViewHolder(View view) {
                super(view);
                title = view.findViewById(ResourceIds.itemName);
            }
        }

        /**
         * A raw list with a null at index 0 followed by Category objects.
         */
        private final List items;

        /**
         * The null inserted at index 0 puts category i at adapter position i + 1. For example, two
         * categories give three rows, with the first category at position 1.
         */
        CategoryAdapter(List<CategoryCatalog.Category> categoryList) {
            items = new ArrayList(categoryList);
            // leading null entry stands for "no selection"
            items.add(0, null);
        }

        private void onItemClick(CategoryCatalog.Category data, View v) {
            ProductListSqueezeCategoryLayout.this.listener.onCategorySelected(data);
        }

        /**
         * Uses the name field, or the no-selection label for the null row. The click listener is
         * reattached on each bind, since a recycled holder may have shown another row.
         */
        public void bindItem(CategoryViewHolder holder, final int idx) {
            final CategoryCatalog.Category data = (CategoryCatalog.Category) items.get(idx);
            final String name = (data != null) ? data.name : "指定なし";
            holder.title.setText(name);
            final ProductListSqueezeCategoryLayout.CategoryAdapter self = this;
            holder.itemView.setOnClickListener(v -> self.onItemClick(data, v));
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup container, int i) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(container.getContext()).inflate(LayoutRes.productListSqueezeCategoryItem, container, false);
            final CategoryViewHolder holder = new CategoryViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder creates only CategoryViewHolder instances.
            bindItem((CategoryAdapter.CategoryViewHolder) holder, i);
        }

    }
}
