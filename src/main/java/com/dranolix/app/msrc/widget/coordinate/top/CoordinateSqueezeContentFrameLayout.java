/*
 * A divided vertical list filled once from SearchCondition.TextureOption.options(), passing the
 * tapped option's id to OnFrameSelectedListener. The entries are fixed at construction. There is
 * no setter to replace them, and no leading null row as the brand and category lists have. Each
 * row shows getLabel(), and a tap forwards getId(). setListener has to be called before the first
 * tap.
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

public class CoordinateSqueezeContentFrameLayout extends ConstraintLayout {
    private RecyclerView recyclerView;
    /**
     * Gets the id string of the tapped option; it is used without a null check.
     */
    private OnFrameSelectedListener listener;

    public CoordinateSqueezeContentFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSqueezeContentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view;
        FrameAdapter adapter;
        LinearLayoutManager layoutManager;
        List<SearchCondition.TextureOption> items;

        // Loaded once in the constructor; this list has no way to replace these entries later.
        items = SearchCondition.TextureOption.options();

        view = View.inflate(context, LayoutRes.squeezeContentFrame, this);
        // The inflated layout must contain the frameList view, or later calls on recyclerView
        // fail.
        recyclerView = view.findViewById(ResourceIds.frameList);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps a copy, so there is one row per option returned above.
        adapter = new FrameAdapter(items);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration;
        itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFrameSelectedListener {
        void onFrameSelected(String frame);
    }

    /**
     * Maps positions one to one onto the copied options; every row is a real option.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        private final List<SearchCondition.TextureOption> items;

        FrameAdapter(List<SearchCondition.TextureOption> list) {
            items = new ArrayList<>(list);
        }

        /**
         * Passes only the option's id to the listener, not its label.
         */
        private void onItemClicked(SearchCondition.TextureOption item, View view) {
            listener.onFrameSelected(item.getId());
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater;
            View view;
            FrameViewHolder holder;

            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(LayoutRes.squeezeContentFrameItem, parent, false);
            holder = new FrameViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(FrameViewHolder holder, int position) {
            SearchCondition.TextureOption item;
            String name;

            // Position n shows the option at index n of the copied list.
            item = items.get(position);
            name = item.getLabel();

            holder.nameView.setText(name);

            // The click handler is reset on each bind so a recycled row reports its current item.
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(item, view);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class FrameViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;

            private FrameViewHolder(View itemView) {
                super(itemView);
                // The label view is resolved once when the holder is built and reused on every
                // bind.
                nameView = itemView.findViewById(ResourceIds.itemName);
            }
        }
    }
}
