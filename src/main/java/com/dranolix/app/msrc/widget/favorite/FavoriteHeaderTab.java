/*
 * Checkable tab showing a title and subtitle read from its XML attributes, with one method that
 * recolors both lines together.
 */
package com.dranolix.app.msrc.widget.favorite;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

import app.config.AttrIds2;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class FavoriteHeaderTab extends CheckableConstraintLayout {
    private TextView titleView;
    private TextView subtitleView;

    private String title;
    private String subtitle;

    public FavoriteHeaderTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteHeaderTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // When built from code with null attrs, title and subtitle stay null and both text views
        // end up empty.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds2.stylableFavoriteHeaderTab, defStyle, 0);
            title = typedArray.getString(AttrIds2.stylableFavoriteHeaderTabTitle);
            subtitle = typedArray.getString(AttrIds2.stylableFavoriteHeaderTabSubtitle);
            typedArray.recycle();
        }

        // The strings must be read before this call, because inflateViews applies them to the
        // views immediately.
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        View root = inflate(context, LayoutRes.favoriteHeaderTab, this);

        titleView = root.findViewById(ResourceIds.favoriteHeaderTabTitle);
        titleView.setText(title);

        subtitleView = root.findViewById(ResourceIds.favoriteHeaderTabSubtitle);
        subtitleView.setText(subtitle);
    }

    // titleColor is a color resource id
    public void setTitleColor(Integer titleColor) {
        // The subtitle gets the same color as the title; there is no separate subtitle color.
        titleView.setTextColor(ContextCompat.getColor(getContext(), titleColor));
        subtitleView.setTextColor(ContextCompat.getColor(getContext(), titleColor));
    }
}
