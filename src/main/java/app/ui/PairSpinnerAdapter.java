/*
 * Supplies spinner rows from a list of Pair items, showing each pair's second value as text in
 * both the closed view and the dropdown rows. A recycled view passed in is reused, and a layout is
 * inflated only when none is given. In the dropdown, a pair whose first and second values equal
 * the first two labels from a string array resource gets a color from a color resource, and all
 * other pairs are drawn in black.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import java.util.ArrayList;

import core.ArrayIds;
import core.ColorIds;
import app.config.LayoutIds;
import core.ViewIds;

public class PairSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    private String[] labels;

    public PairSpinnerAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        // The labels are loaded once per adapter. The dropdown check reads labels[0] and
        // labels[1], so the array needs at least two entries.
        this.labels = context.getResources().getStringArray(ArrayIds.twoselect_label);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so an id follows its position rather than the item
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context).inflate(LayoutIds.item_dropdown_select4, null);
        // Items must be Pair instances with a CharSequence second value and, for the dropdown, a
        // String first value, or the casts throw ClassCastException.
        Pair item = (Pair)getItem(position);
        TextView textView = (TextView)view.findViewById(ViewIds.selected_text);
        textView.setText((CharSequence) item.second);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context).inflate(LayoutIds.item_dropdown_select3, null);
        Pair item = (Pair)getItem(position);
        TextView textView = (TextView)view.findViewById(ViewIds.dropdown_text);
        textView.setText((CharSequence) item.second);
        // The entry matching both labels is drawn in the highlight color
        textView.setTextColor(((String) item.first).equals(labels[0]) && ((String) item.second).equals(labels[1]) ? ContextCompat.getColor(context, ColorIds.string_10) : Color.BLACK);
        return view;
    }
}
