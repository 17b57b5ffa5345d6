/*
 * A seven-column grid of catalog colors, each with a toggle. The adapter copies the catalog colors
 * once and marks a row checked when its background code matches an entry in the list given to
 * setSelectedColors, while getSelectedColors reads the toggles back from the grid's attached child
 * views. onMeasure sizes this layout to its tallest child measured without a height limit.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class SearchColorsLayout extends ConstraintLayout {

    public SearchColorsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchColorsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public class ColorAdapter extends RecyclerView.Adapter {
        /**
         * Copy of the catalog colors taken when the adapter is created.
         */
        private final List colors;
        /**
         * Held by reference from updateSelection and only read while binding; matching uses
         * backgroundCode, so different entry objects with equal codes count as selected.
         */
        private List selectedColors;

        public class ColorViewHolder extends RecyclerView.ViewHolder {
            final ColorPalletRectangle colorView;
            final AspectToggleButton toggleView;

            public ColorViewHolder(View itemView) {
                super(itemView);
                this.colorView = itemView.findViewById(R.id.color_pallet);
                this.toggleView = itemView.findViewById(R.id.color_toggle);
            }

            public boolean isChecked() {
                return toggleView.isChecked();
            }

            public CategoryCatalog.ColorEntry getColor() {
                // The entry bindColor stored as the color view's tag.
                return (CategoryCatalog.ColorEntry) colorView.getTag();
            }

            public void setChecked(boolean checked) {
                toggleView.setChecked(checked);
            }
        }

        ColorAdapter() {
            colors = new ArrayList(CategoryCatalog.getInstance().getColors());
            selectedColors = new ArrayList<>();
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_colors_item, parent, false);
            return new ColorViewHolder(itemView);
        }

        public void bindColor(ColorViewHolder holder, int position) {
            CategoryCatalog.ColorEntry colorEntry = (CategoryCatalog.ColorEntry) colors.get(position);
            holder.colorView.setTag(colorEntry);
            holder.colorView.setupWithSize(colorEntry.rgbCode, 32);
            // Unchecking first clears any state left from a recycled holder before the selection
            // list is scanned.
            holder.setChecked(false);
            for (CategoryCatalog.ColorEntry entry : (List<CategoryCatalog.ColorEntry>)selectedColors) {
                if (entry.backgroundCode.equals(colorEntry.backgroundCode)) {
                    holder.setChecked(true);
                    break;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindColor((ColorViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        private void updateSelection(List selected) {
            selectedColors = selected;
            notifyDataSetChanged();
        }
    }

    private RecyclerView recyclerView;

    private void initViews(Context context) {
        inflate(context, R.layout.search_colors_layout, this);
        recyclerView = findViewById(R.id.colors_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        final ColorAdapter adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
    }

    public List<CategoryCatalog.ColorEntry> getSelectedColors() {
        List<CategoryCatalog.ColorEntry> selectedColors = new ArrayList<>();
        // Only child views currently attached to the grid are inspected, so the result follows the
        // toggles as shown, including taps the adapter's selection list does not record.
        final int N = recyclerView.getChildCount();
        for (int i = 0; i < N; i++) {
            final ColorAdapter.ColorViewHolder viewHolder = (ColorAdapter.ColorViewHolder)recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (viewHolder.isChecked()) {
                selectedColors.add(viewHolder.getColor());
            }
        }
        return selectedColors;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;

        // 子ビューの高さを取得し、最大値を計算
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED height lets each child report its full content height rather than one
            // capped by this layout's own height spec.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childHeight = child.getMeasuredHeight();
            if (childHeight > maxHeight) {
                maxHeight = childHeight;
            }
        }

        // 最大の高さを使用して親の高さを測定
        if (maxHeight != 0) {
            // E.g. children measuring 120 and 300 pixels give an exact 300; if every child
            // measures 0 the incoming spec is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSelectedColors(List<CategoryCatalog.ColorEntry> selectedColors) {
        // Returns quietly when no adapter is attached; otherwise the list is stored and every row
        // is bound again.
        ColorAdapter adapter = (ColorAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.updateSelection(selectedColors);
    }
}
