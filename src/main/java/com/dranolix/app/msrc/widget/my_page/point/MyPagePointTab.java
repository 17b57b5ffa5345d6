/*
 * Builds one checkable tab of the point area: it reads two strings from XML attributes and then
 * inflates its layout to show them. The attributes have to be read before inflation, since
 * initViews sets the texts right away.
 */
package com.dranolix.app.msrc.widget.my_page.point;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

import app.config.AttrIds2;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class MyPagePointTab extends CheckableConstraintLayout {

    private String title;
    private String subtitle;

    public MyPagePointTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPagePointTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes, title and subtitle stay null and both text views are set to null.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    AttrIds2.myPagePointTab,
                    defStyleAttr,
                    0
            );

            title = a.getString(AttrIds2.myPagePointTabTitle);
            subtitle = a.getString(AttrIds2.myPagePointTabSubtitle);

            // The TypedArray is recycled once the two strings are copied out, since it must not be
            // used after that.
            a.recycle();
        }

        initViews(context);
    }

    private void initViews(Context context) {
        View parent = inflate(context, LayoutRes.myPagePointTab, this);

        TextView pointText = parent.findViewById(ResourceIds.pointTabValue);
        // The title attribute fills the value view and the subtitle fills the title view, which
        // are the views MyPagePointTabLayout later updates and dims.
        pointText.setText(title);

        TextView titleText = parent.findViewById(ResourceIds.pointTabTitle);
        titleText.setText(subtitle);
    }
}
