/*
 * Holds a search fragment, an expand handler, the views around one item and two position values,
 * all fixed at construction. On every click it passes them to the fragment's placeDropdown. The
 * listener keeps no other state, so one instance can fire repeatedly with the same arguments.
 */
package app.ui;

import app.image.ExpandHandler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ItemClickListener implements View.OnClickListener {
    public final int positionX;
    public final int positionY;
    public final View primaryView;
    public final LinearLayout bodyLayout;
    public final View secondaryView;
    public final LinearLayout footerLayout;
    public final ImageView iconView;
    public final ScrollView scrollView;
    public final LinearLayout headerLayout;
    public final ExpandHandler model;
    public final SearchFragment handler;

    public ItemClickListener(SearchFragment handler, ExpandHandler model, LinearLayout headerLayout, ImageView iconView, LinearLayout bodyLayout, int positionX, int positionY, LinearLayout footerLayout, ScrollView scrollView, View primaryView, View secondaryView) {
        this.handler = handler;
        this.model = model;
        this.headerLayout = headerLayout;
        this.iconView = iconView;
        this.bodyLayout = bodyLayout;
        this.positionX = positionX;
        this.positionY = positionY;
        this.footerLayout = footerLayout;
        this.scrollView = scrollView;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
    }

    @Override
    public final void onClick(View view) {
        // Argument order differs from the constructor's, since bodyLayout comes before iconView
        // and headerLayout here. A change to placeDropdown's signature must be matched position by
        // position.
        handler.placeDropdown(model, bodyLayout, iconView, headerLayout, positionX, positionY, footerLayout, scrollView, primaryView, secondaryView);
    }
}
