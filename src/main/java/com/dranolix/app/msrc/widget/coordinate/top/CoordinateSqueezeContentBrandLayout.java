/*
 * A vertical, divided list of brand entries with a leading "no selection" row, reporting taps
 * through OnBrandSelectedListener. The constructor installs an adapter over an empty list.
 * setBrandList later swaps in a new adapter built from the supplied entries. Every adapter copies
 * its input and inserts null at index 0, so there is always one more row than entries, and tapping
 * the first row reports null. Rows show each entry's value field, and setListener must be called
 * before any row is tapped.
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

public class CoordinateSqueezeContentBrandLayout extends ConstraintLayout {
    private RecyclerView recyclerView;
    /**
     * Receives the tapped entry, or null for the first row; it is called without a null check.
     */
    private OnBrandSelectedListener listener;

    public CoordinateSqueezeContentBrandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSqueezeContentBrandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view;
        BrandAdapter adapter;
        LinearLayoutManager layoutManager;
        List list;

        // Attaches the inflated content to this layout, which must contain the brandList view.
        view = View.inflate(context, LayoutRes.squeezeContentBrand, this);
        recyclerView = view.findViewById(ResourceIds.brandList);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // An empty raw list means the list shows only the "no selection" row until setBrandList is
        // called.
        list = new ArrayList();
        adapter = new BrandAdapter(list);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration;
        itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Builds a fresh adapter instead of updating the old one. The list is copied, so later changes
     * to it are not shown, and a null list makes the copy throw.
     */
    public void setBrandList(List<CategoryCatalog.MapEntry> list) {
        BrandAdapter adapter;

        adapter = new BrandAdapter(list);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    public void setListener(OnBrandSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnBrandSelectedListener {
        void onBrandSelected(CategoryCatalog.MapEntry brand);
    }

    /**
     * Example: three brands give four rows, with position 0 null and positions 1 to 3 holding the
     * brands in their given order.
     */
    public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {
        private final List<CategoryCatalog.MapEntry> items;

        BrandAdapter(List<CategoryCatalog.MapEntry> list) {
            items = new ArrayList<>(list);
            // leading null entry stands for "no selection"
            items.add(0, null);
        }

        /**
         * Forwards straight to the outer layout's listener, so null reaches it for the first row.
         */
        private void onItemClicked(CategoryCatalog.MapEntry item, View view) {
            listener.onBrandSelected(item);
        }

        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater;
            View view;
            BrandViewHolder holder;

            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(LayoutRes.squeezeContentBrandItem, parent, false);
            holder = new BrandViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(BrandViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(BrandViewHolder holder, int position) {
            CategoryCatalog.MapEntry item;
            String name;

            // Position indexes items directly, so position n shows entry n-1 of the caller's list.
            item = items.get(position);
            // The null row gets the fixed "no selection" label; other rows show the entry's value.
            name = (item != null ? item.value : "指定なし");

            holder.nameView.setText(name);

            // The click handler is set again on every bind because holders are recycled; the
            // lambda captures this position's item.
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(item, view);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class BrandViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;

            public BrandViewHolder(View itemView) {
                super(itemView);
                // Looks up the label once per inflated row, so binding needs no further lookups.
                nameView = itemView.findViewById(ResourceIds.itemName);
            }
        }
    }
}
