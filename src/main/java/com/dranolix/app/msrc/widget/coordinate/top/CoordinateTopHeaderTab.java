/*
 * A checkable header tab whose label text comes from a title attribute in its layout XML. The
 * attribute is read in the constructor before the label layout is inflated into the tab, so a
 * missing attribute, or null attrs, leaves the label empty.
 */
package com.dranolix.app.msrc.widget.coordinate.top;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.config.AttrIds2;
import app.config.LayoutRes;
import app.config.ResourceIds;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

public class CoordinateTopHeaderTab extends CheckableConstraintLayout {
    private String title;

    public CoordinateTopHeaderTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateTopHeaderTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds2.CoordinateTopHeaderTab, defStyleAttr, 0);
            this.title = typedArray.getString(AttrIds2.CoordinateTopHeaderTab_title);

            // The TypedArray must be recycled after reading, as the Android API requires.
            typedArray.recycle();
        }

        setupLabel(context);
    }

    private void setupLabel(Context context) {
        final View rootView = View.inflate(context, LayoutRes.coordinate_top_header_tab, this);

        final TextView textView = rootView.findViewById(ResourceIds.header_tab_title);
        textView.setText(this.title);
    }
}
