/*
 * A checkable tab that reads its caption from the tabLabel XML attribute and inflates its label
 * layout into itself. It shows the caption in white when checked and in black otherwise.
 */
package com.dranolix.app.msrc.widget.top.coordinate;

import config.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

public class TopCoordinateTab extends CheckableConstraintLayout {
    private String label;
    private TextView labelView;

    public TopCoordinateTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopCoordinateTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes, label stays null, so the label view is given null text.
        if (attrs != null) {
            // 属性の検索
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopCoordinateTab, defStyle, 0);
            label = a.getString(R.styleable.TopCoordinateTab_tabLabel);
            a.recycle();
        }
        inflateLabel(context);
    }

    private void inflateLabel(Context context) {
        // Inflates with this as the root, so the layout's views become children of the tab itself.
        View view = View.inflate(context, R.layout.top_header_coordinate_tab, this);
        labelView = view.findViewById(R.id.coordinate_tab_label);
        labelView.setText(label);
    }

    @Override
    public void setChecked(boolean checked) {
        // The superclass records the checked state first, so isChecked agrees with the colour set
        // here.
        super.setChecked(checked);
        if (checked) {
            labelView.setTextColor(Color.WHITE);
        } else {
            labelView.setTextColor(Color.BLACK);
        }
    }

}
