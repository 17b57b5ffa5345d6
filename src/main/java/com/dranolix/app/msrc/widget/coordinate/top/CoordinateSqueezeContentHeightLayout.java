/*
 * A divided vertical list of fixed height bands that reports the tapped band's bounds through
 * OnHeightSelectedListener. The constructor builds seven HeightRange entries: a "no selection"
 * entry with null bounds, then six five-centimetre bands from 145 to 174. Each band carries its
 * own label. A tap passes the band's min and max, both null for the first row. setListener must be
 * called before rows are tapped.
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
import java.util.Locale;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class CoordinateSqueezeContentHeightLayout extends ConstraintLayout {
    private RecyclerView recyclerView;
    /**
     * Receives min and max as Integer, both null for the "no selection" row; it is called without
     * a null check.
     */
    private OnHeightSelectedListener listener;

    public CoordinateSqueezeContentHeightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSqueezeContentHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view;
        HeightAdapter adapter;
        LinearLayoutManager layoutManager;
        List<HeightRange> list;

        // An anonymous ArrayList subclass filled in its initializer; the adapter copies it, so
        // only the order matters. The order is no-selection first, then bands ascending by five.
        list = new ArrayList<HeightRange>() {{
            add(new HeightRange());
            // Each band spans five values, so 145 and 149 cover 145 through 149 and the next band
            // starts at 150.
            add(new HeightRange(145, 149));
            add(new HeightRange(150, 154));
            add(new HeightRange(155, 159));
            add(new HeightRange(160, 164));
            add(new HeightRange(165, 169));
            add(new HeightRange(170, 174));
        }};

        view = View.inflate(context, LayoutRes.squeezeContentHeight, this);
        recyclerView = view.findViewById(ResourceIds.heightList);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HeightAdapter(list);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration itemDecoration;
        itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setListener(OnHeightSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnHeightSelectedListener {
        /**
         * Boxed parameters let the first row report both bounds as null.
         */
        void onHeightSelected(Integer min, Integer max);
    }

    /**
     * Immutable pair of optional bounds plus the text shown for them; the label is fixed when the
     * range is built.
     */
    private class HeightRange {
        private final Integer min;
        private final Integer max;
        private final String label;

        /**
         * The no-selection entry: both bounds null and a fixed "no selection" label.
         */
        private HeightRange() {
            this.min = null;
            this.max = null;
            this.label = "指定なし";
        }

        private HeightRange(int min, int max) {
            this.min = min;
            this.max = max;
            // Locale.US keeps the digits ASCII whatever the device locale. Example: 150 and 154
            // produce "150cm 〜 154cm".
            this.label = String.format(Locale.US, "%dcm \u301c %dcm", min, max);
        }

        static Integer getMin(HeightRange range) {
            return range.min;
        }

        static String getLabel(HeightRange range) {
            return range.label;
        }

        static Integer getMax(HeightRange range) {
            return range.max;
        }
    }

    private class HeightAdapter extends RecyclerView.Adapter<HeightAdapter.HeightViewHolder> {
        private final List<HeightRange> items;

        HeightAdapter(List<HeightRange> list) {
            items = new ArrayList<>(list);
        }

        /**
         * Passes both bounds to the outer listener; for row 0 that is null and null.
         */
        private void onItemClicked(HeightRange item, View view) {
            listener.onHeightSelected(HeightRange.getMin(item), HeightRange.getMax(item));
        }

        @Override
        public HeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater;
            View view;
            HeightViewHolder holder;

            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(LayoutRes.squeezeContentHeightItem, parent, false);
            holder = new HeightViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(HeightViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(HeightViewHolder holder, int position) {
            HeightRange item;
            String name;

            // Position n is entry n of the fixed list, so position 0 is the no-selection row and
            // position 6 is 170 to 174.
            item = items.get(position);
            name = HeightRange.getLabel(item);

            holder.nameView.setText(name);

            // Rebinding replaces the handler on recycled rows so a tap reports the range bound
            // now.
            holder.itemView.setOnClickListener(view -> {
                onItemClicked(item, view);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class HeightViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;

            private HeightViewHolder(View itemView) {
                super(itemView);
                // Finds the label view once per inflated row; bindItem writes the range label into
                // it.
                nameView = itemView.findViewById(ResourceIds.itemName);
            }
        }
    }
}
