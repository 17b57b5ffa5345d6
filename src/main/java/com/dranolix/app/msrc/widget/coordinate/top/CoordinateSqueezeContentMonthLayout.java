/*
 * Builds a vertical list of month choices and reports the chosen month as a date range. setupViews
 * runs once from the constructor: it fills a list with a leading no-selection row and twelve month
 * rows, then hands the list to MonthAdapter. Tapping a row sends that item's start and end dates
 * to the listener set through setListener, so setListener must be called before the first tap.
 */
package com.dranolix.app.msrc.widget.coordinate.top;

import app.common.DateUtils;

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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class CoordinateSqueezeContentMonthLayout extends ConstraintLayout {
    public interface DateRangeListener {
        public void onRangeSelected(Date from, Date to);
    }
    /**
     * One list row; start and end are both null for the no-selection row, and both set for a month
     * row.
     */
    private class MonthItem {
        private final Date start;
        private final Date end;
        private final String label;

        /**
         * The month is 1-based and is zero-padded into a "yyyy.MM" label (month 3 becomes "03");
         * that label is then parsed back to get the first instant of the month.
         */
        private MonthItem(int year, int month) {
            String label = String.format(Locale.US, "%04d.%02d", year, month);
            Date start = DateUtils.parseDate(label, "yyyy.MM");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            // Adding one month through Calendar also rolls December over into January of the next
            // year, so end is always the start of the following month.
            calendar.add(Calendar.MONTH, 1);

            this.start = start;
            this.end = calendar.getTime();
            this.label = label;
        }
        /**
         * The no-selection row uses the same fixed label that the summary row shows when nothing
         * is chosen; its null dates tell the listener to clear the range.
         */
        private MonthItem() {
            this.start = null;
            this.end = null;
            this.label = "指定なし";
        }
    }
    private class MonthAdapter extends RecyclerView.Adapter {

        private class MonthViewHolder extends RecyclerView.ViewHolder {
            public final TextView labelView;

            private MonthViewHolder(View itemView) {
                super(itemView);

                labelView = itemView.findViewById(ResourceIds.month_label);
            }
        }

        private final List items;

        MonthAdapter(List items) {
            // The list is copied, so later changes to the caller's list do not reach the adapter.
            this.items = new ArrayList<>(items);
        }

        public void bindItem(MonthViewHolder holder, int i) {
            final MonthItem item = (MonthItem)items.get(i);

            holder.labelView.setText(item.label);
            holder.itemView
                    .setOnClickListener(v -> {
                        onItemClick(item, v);
                    });
        }

        /**
         * Both start and end are passed through unchanged, so the no-selection row reports null
         * for both dates.
         */
        private void onItemClick(MonthItem item, View view) {
            listener.onRangeSelected(item.start, item.end);
        }

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.coordinate_squeeze_content_month_item, parent, false);
            final MonthViewHolder holder = new MonthViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((MonthViewHolder)holder, i);
        }
    }
    private DateRangeListener listener;

    private RecyclerView recyclerView;

    public CoordinateSqueezeContentMonthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSqueezeContentMonthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews(context);
    }

    private void setupViews(Context context) {
        final List list = new ArrayList();

        // The no-selection row is added first, so it always sits at the top of the list.
        list.add(new MonthItem());

        Calendar calendar = Calendar.getInstance();
        // The loop stops at 13 entries, which is the no-selection row plus twelve months. It
        // starts at the current month and steps back one month each pass, so the list runs from
        // newest to oldest.
        while (list.size() < 13) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            list.add(new MonthItem(year, month));
            calendar.add(Calendar.MONTH, -1);
        }

        // The layout is inflated directly into this view, which makes rootView this view itself.
        final View rootView = View.inflate(context, LayoutRes.coordinate_squeeze_content_month, this);

        recyclerView = rootView.findViewById(ResourceIds.month_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MonthAdapter(list));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    public void setListener(DateRangeListener listener) {
        this.listener = listener;
    }
}
