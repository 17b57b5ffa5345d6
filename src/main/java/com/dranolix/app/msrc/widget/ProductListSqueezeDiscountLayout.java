/*
 * Offers a fixed list of discount thresholds: a no-filter row, then 10% to 90% in steps of ten. A
 * tapped row's position is turned back into the rate passed to DiscountListener.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class ProductListSqueezeDiscountLayout extends ConstraintLayout {

    public interface DiscountListener {
        void onDiscountSelected(Integer selected);
    }

    private DiscountListener listener;

    public ProductListSqueezeDiscountLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListSqueezeDiscountLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {
        View view = inflate(context, LayoutRes.productListSqueezeDiscount, this);
        List<String> items = new ArrayList<>();
        items.add("指定なし");
        // Builds nine labels, one per step. For example, step 3 gives rate 30 and the label
        // "30%OFF～". Locale.US keeps the digits ASCII, and %% prints a single percent sign.
        for (int step = 1; step <= 9; step++) {
            final int rate = step * 10;
            items.add(String.format(Locale.US, "%d%%OFF～", rate));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, LayoutRes.productListSqueezeDiscountItem, items);
        ListView listView = view.findViewById(ResourceIds.discountList);
        listView.setAdapter(adapter);
        final ProductListSqueezeDiscountLayout self = this;
        listView.setOnItemClickListener(self::onItemSelected);
    }

    /**
     * Position maps straight to rate because the labels were added in order after the placeholder:
     * position 4 yields 40, and position 0 yields null. The listener is called without a null
     * check, so it must be set first.
     */
    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the first entry means no discount filter
        Integer discount = (position == 0) ? null : Integer.valueOf(position * 10);
        listener.onDiscountSelected(discount);
    }

    public void setListener(DiscountListener listener) {
        this.listener = listener;
    }

}
