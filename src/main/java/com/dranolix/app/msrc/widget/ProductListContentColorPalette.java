/*
 * Shows a row of color dots, one ColorPalletCircle per RGB code in list order, rebuilt from
 * scratch on each call to setColorRgbCodes.
 */
package com.dranolix.app.msrc.widget;

import app.common.DisplayUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public class ProductListContentColorPalette extends LinearLayout {

    private int dotMargin;

    public ProductListContentColorPalette(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListContentColorPalette(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        // The gap between dots, 2 dp converted to pixels once at construction.
        dotMargin = (int) DisplayUtil.dpToPx(2f, context);
    }

    public void setColorRgbCodes(List<String> rgbCodes) {
        // Old dots are removed first, so a null or empty list leaves the row empty.
        removeAllViews();
        if (rgbCodes == null || rgbCodes.isEmpty()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The first dot has no start margin and each later one gets dotMargin, so spacing appears
        // only between dots; e.g. three codes give two gaps.
        LayoutParams firstDotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotParams.setMarginStart(dotMargin);

        for (int i = 0; i < rgbCodes.size(); i++) {
            String rgbCode = rgbCodes.get(i);
            ColorPalletCircle pallet = new ColorPalletCircle(context);
            pallet.setup(rgbCode);
            if (i == 0) {
                pallet.setLayoutParams(firstDotParams);
            } else {
                pallet.setLayoutParams(dotParams);
            }
            addView(pallet);
        }
    }
}
