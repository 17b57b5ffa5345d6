/*
 * A divided vertical list built once from SearchCondition.SeasonOption.options(), reporting the id
 * of the tapped option through OnColorSelectedListener. Unlike the brand and category lists, there
 * is no extra null row and no method to replace the entries after construction. Each row shows the
 * option's label, and a tap passes getId() to the listener, which must be set before rows are
 * tapped.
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

import java.util.ArrayList;
import java.util.List;

import app.search.SearchCondition;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class CoordinateSqueezeContentColorLayout extends ConstraintLayout {
    private RecyclerView recyclerView;
    /**
     * Receives the id string of the tapped option; it is called without a null check.
     */
    private OnColorSelectedListener listener;

    public CoordinateSqueezeContentColorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSqueezeContentColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view;
        ColorAdapter adapter;
        LinearLayoutManager layoutManager;
        List<SearchCondition.SeasonOption> items;

        // Fetched before inflation; these options are the only entries this list ever shows.
        items = SearchCondition.SeasonOption.options();

        view = View.inflate(context, LayoutRes.squeezeContentColor, this);
        // Inflating into this layout requires the colorList view to be present in it.
        recyclerView = view.findViewById(ResourceIds.colorList);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter copies the options, so the row count equals the number of options returned.
        adapter = new ColorAdapter(items);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration;
        itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }

    /**
     * Rows map one to one onto the copied options, with no placeholder row.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private final List<SearchCondition.SeasonOption> items;

        ColorAdapter(List<SearchCondition.SeasonOption> list) {
            items = new ArrayList<>(list);
        }

        /**
         * Only the id goes to the listener, not the option object or its label.
         */
        private void onItemClicked(SearchCondition.SeasonOption item, View view) {
            listener.onColorSelected(item.getId());
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater;
            View view;
            ColorViewHolder holder;

            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(LayoutRes.squeezeContentColorItem, parent, false);
            holder = new ColorViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(ColorViewHolder holder, int position) {
            SearchCondition.SeasonOption item;
            String name;

            // Position indexes the copied list directly; position 0 is the first option returned.
            item = items.get(position);
            name = item.getLabel();

            holder.nameView.setText(name);

            // Handlers are replaced on every bind because row views are recycled between
            // positions.
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(item, view);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ColorViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;

            private ColorViewHolder(View itemView) {
                super(itemView);
                // Looks up the label view once per row view and reuses it for later bindings.
                nameView = itemView.findViewById(ResourceIds.itemName);
            }
        }
    }
}
