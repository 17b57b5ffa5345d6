/*
 * A price range picker built on a RangeSeekBar running from 0 to 61000 in steps of 1000. Slider
 * values are rounded to whole thousands in updateRangeLabels, which also writes the thumb labels
 * and caches the bounds; the cached bounds go to the PriceListener when a drag ends, and the reset
 * button only asks the listener to clear the range.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.Locale;

import res.R;

public class ProductListSqueezePriceLayout extends ConstraintLayout {

    public interface PriceListener {
        void onPriceReset();
        void onPriceChanged(Integer minPrice, Integer maxPrice);
    }

    private PriceListener listener;
    private RangeSeekBar rangeSeekBar;
    /**
     * Rounded bounds from the last updateRangeLabels call; null stands for an open end.
     */
    private Integer minPrice;
    private Integer maxPrice;

    public ProductListSqueezePriceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListSqueezePriceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = inflate(context, R.layout.product_list_squeeze_price_layout, this);
        TextView resetButton = rootView.findViewById(R.id.price_reset_button);
        resetButton.setOnClickListener(v -> {onResetClick(v);});

        rangeSeekBar = rootView.findViewById(R.id.price_range_seek_bar);
        // 61000 is one step past the 60000 cap, so the right thumb at the far end reads as no
        // upper limit.
        setPriceRange(0, 61000);
        rangeSeekBar.setRangeInterval(1000f);
        rangeSeekBar.setIndicatorTextDecimalFormat("0");
        rangeSeekBar.setIndicatorTextStringFormat("%s");
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            // Last values seen during the drag, reused when the touch stops.
            float minValue, maxValue;
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                minValue = leftValue;
                maxValue = rightValue;
                updateRangeLabels(leftValue, rightValue);
            }
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Relabels from the last drag values so minPrice and maxPrice match where the
                // thumbs stopped before they are reported.
                updateRangeLabels(minValue, maxValue);
                listener.onPriceChanged(minPrice, maxPrice);
            }
        });
    }

    private void onResetClick(View v) {
        if (listener != null) {
            listener.onPriceReset();
        }
    }

    /**
     * Rounds each value up to the next thousand, e.g. 1500 gives int(1.5 + 1) = 2, so 2000, while
     * 2000 stays 2000; a right value of 60500 becomes 61000 and so null.
     */
    private void updateRangeLabels(float leftValue, float rightValue) {
        // values are rounded up to whole thousands; 0 means no lower limit, above 60000 no upper limit
        this.minPrice = ((int)(leftValue / 1000f + ((leftValue % 1000f) > 0 ? 1 : 0))) * 1000;
        if (this.minPrice == 0) {
            this.minPrice = null;
        }
        this.maxPrice = ((int)(rightValue / 1000f + ((rightValue % 1000f) > 0 ? 1 : 0))) * 1000;
        if (this.maxPrice > 60000) {
            this.maxPrice = null;
        }
        rangeSeekBar.getLeftSeekBar().setIndicatorText(String.format(Locale.US, "¥%,d", (minPrice == null ? 0 : minPrice)));
        // The right label reads "上限なし" when maxPrice is null; the left shows ¥0 when minPrice is
        // null.
        rangeSeekBar.getRightSeekBar().setIndicatorText(maxPrice == null ? "上限なし" : String.format(Locale.US, "¥%,d", maxPrice));
    }

    public void setPriceRange(Integer minPrice, Integer maxPrice) {
        // Null bounds map to the slider ends, which updateRangeLabels turns back into null, so an
        // open range survives the round trip.
        if (minPrice == null) {
            minPrice = 0;
        }
        if (maxPrice == null) {
            maxPrice = 61000;
        }
        rangeSeekBar.setProgress(minPrice, maxPrice);
        updateRangeLabels(minPrice, maxPrice);
    }

    public void setListener(PriceListener listener) {
        this.listener = listener;
    }
}
