/*
 * Lists brands in a vertical RecyclerView with dividers, led by a placeholder row that means no
 * brand filter. setBrandList swaps in a fresh BrandAdapter built from a copy of the given list.
 * Each row tap hands its MapEntry, or null for the placeholder, straight to the BrandListener. The
 * listener is called without a null check, so setListener has to run before rows can be tapped.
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

public class ProductListSqueezeBrandLayout extends ConstraintLayout {

    public interface BrandListener {
        void onBrandSelected(CategoryCatalog.MapEntry brand);
    }

    private BrandListener listener;
    private RecyclerView recyclerView;

    public ProductListSqueezeBrandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListSqueezeBrandLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, LayoutRes.productListSqueezeBrand, this);
        recyclerView = view.findViewById(ResourceIds.brandList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list, so only the placeholder row shows until setBrandList is
        // called.
        recyclerView.setAdapter(new BrandAdapter(new ArrayList<>()));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Each call replaces the old adapter with a new one rather than updating it in place. The
     * caller's list is copied, so later edits to it do not reach the view.
     */
    public void setBrandList(List<CategoryCatalog.MapEntry> brandList) {
        BrandAdapter adapter = new BrandAdapter(brandList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setListener(BrandListener listener) {
        this.listener = listener;
    }

    public class BrandAdapter extends RecyclerView.Adapter {

        public class BrandViewHolder extends RecyclerView.ViewHolder {

            final TextView title;

            public BrandViewHolder(View view) {
                super(view);
                title = view.findViewById(ResourceIds.itemName);
            }
        }

        /**
         * A raw list holding one null followed by MapEntry items; bindItem casts each element
         * back.
         */
        private final List items;

        /**
         * Inserting at index 0 shifts every brand down one row. With three brands, getItemCount
         * returns 4 and the first brand sits at position 1.
         */
        BrandAdapter(List<CategoryCatalog.MapEntry> items) {
            this.items = new ArrayList<>(items);
            // leading null entry stands for "no selection"
            this.items.add(0, null);
        }

        private void onItemClick(CategoryCatalog.MapEntry data, View v) {
            ProductListSqueezeBrandLayout.this.listener.onBrandSelected(data);
        }

        /**
         * Shows the entry's value field, or the no-selection label for the null row. The click
         * listener is set on every bind because recycled holders move between positions.
         */
        public void bindItem(BrandViewHolder holder, final int idx) {
            final CategoryCatalog.MapEntry data = (CategoryCatalog.MapEntry) this.items.get(idx);
            final String name = (data != null) ? data.value : "指定なし";
            holder.title.setText(name);
            final ProductListSqueezeBrandLayout.BrandAdapter self = this;
            holder.itemView.setOnClickListener(v -> self.onItemClick(data, v));
        }

        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup container, int i) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(container.getContext()).inflate(LayoutRes.productListSqueezeBrandItem, container, false);
            final ProductListSqueezeBrandLayout.BrandAdapter.BrandViewHolder holder = new BrandViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder only ever creates BrandViewHolder.
            bindItem((ProductListSqueezeBrandLayout.BrandAdapter.BrandViewHolder) holder, i);
        }
    }
}
