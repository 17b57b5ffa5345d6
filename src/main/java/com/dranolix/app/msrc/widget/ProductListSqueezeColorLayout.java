/*
 * Lists the colors supplied by the CategoryCatalog singleton in a vertical RecyclerView with
 * dividers, led by a null row that means no color. The list is read once, when the adapter is
 * built in initViews, and no setter replaces it. Each row shows a name and a ColorPalletCircle,
 * with the circle hidden for the null row. A tap passes the row's ColorEntry, or null, to
 * ColorListener. The listener is called without a null check, so it must be set before any tap.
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

public class ProductListSqueezeColorLayout extends ConstraintLayout {

    public interface ColorListener {
        void onColorSelected(CategoryCatalog.ColorEntry data);
    }

    private ColorListener listener;

    public ProductListSqueezeColorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListSqueezeColorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = inflate(context, LayoutRes.productListSqueezeColor, this);
        RecyclerView recyclerView = view.findViewById(ResourceIds.colorList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The color list is fetched here, during construction, so the catalog must already hold
        // its colors when this layout is inflated.
        recyclerView.setAdapter(new ColorAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    public class ColorAdapter extends RecyclerView.Adapter {

        public class ColorViewHolder extends RecyclerView.ViewHolder {

            final TextView nameView;
            final ColorPalletCircle colorCircle;

            public ColorViewHolder(View view) {
                super(view);
                colorCircle = view.findViewById(ResourceIds.colorCircle);
                nameView = view.findViewById(ResourceIds.colorName);
            }
        }

        private final List items;

        /**
         * Copies the catalog's color list into a new ArrayList, so colors added to or removed from
         * the catalog later do not show up in this adapter.
         */
        ColorAdapter() {
            items = new ArrayList<> (CategoryCatalog.getInstance().getColors());
            // leading null entry stands for "no selection"
            items.add(0, null);
        }

        private void onItemClick(CategoryCatalog.ColorEntry data, View v) {
            listener.onColorSelected(data);
        }

        /**
         * Both branches set the circle's visibility, because a recycled holder may arrive with the
         * circle hidden from the null row or shown from a color row.
         */
        public void bindItem(ColorViewHolder holder, final int idx) {
            final CategoryCatalog.ColorEntry data = (CategoryCatalog.ColorEntry) items.get(idx);
            if (data == null) {
                holder.nameView.setText("指定なし");
                holder.colorCircle.setVisibility(GONE);
            } else {
                holder.nameView.setText(data.name);
                holder.colorCircle.setVisibility(VISIBLE);
                // Passes the entry's rgbCode with a size argument of 32.
                holder.colorCircle.setupWithSize(data.rgbCode, 32);
            }
            final ColorAdapter self = this;
            // Set on each bind so that a tap reports the entry now at this position, not one from
            // before the holder was recycled.
            holder.itemView.setOnClickListener(v -> self.onItemClick(data, v));
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup container, int i) {
            View view = LayoutInflater.from(container.getContext()).inflate(LayoutRes.productListSqueezeColorItem, container, false);
            final ColorViewHolder holder = new ColorViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder creates only ColorViewHolder.
            bindItem((ColorAdapter.ColorViewHolder) holder, i);
        }
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }
}
