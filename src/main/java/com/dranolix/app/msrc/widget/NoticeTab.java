/*
 * A checkable tab that inflates its own layout and shows a title from a styled attribute plus a
 * count badge. The title is read in the constructor before init, so init can put it into the title
 * view. The badge starts hidden, and setCount shows it only for a non-zero count.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;
import app.config.LayoutRes;
import app.config.AttrIds2;

public class NoticeTab extends CheckableConstraintLayout {

    private String title;
    private TextView countView;

    public NoticeTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the title stays null.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs,
                    AttrIds2.NOTICE_TAB,
                    defStyleAttr,
                    0
            );
            title = ta.getString(AttrIds2.NOTICE_TAB_TITLE);
            ta.recycle();
        }
        init(context);
    }

    private void init(Context context) {
        View view = View.inflate(context, LayoutRes.NOTICE_TAB, this);

        TextView titleView = view.findViewById(ResourceIds.NOTICE_TAB_TITLE);
        countView = view.findViewById(ResourceIds.NOTICE_TAB_COUNT);

        titleView.setText(title);
        countView.setVisibility(GONE);
    }

    public void setCount(int count) {
        // Only zero hides the badge; any other value, negative ones included, is shown as its
        // decimal text.
        if (count == 0) {
            countView.setVisibility(GONE);
            return;
        }
        countView.setVisibility(VISIBLE);
        countView.setText(String.valueOf(count));
    }
}
