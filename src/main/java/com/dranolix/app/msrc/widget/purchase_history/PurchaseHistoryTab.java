/*
 * A checkable tab showing an icon and a label, both read from styled XML attributes. The
 * constructor reads both values before initView so the inflated ImageView and TextView receive
 * them; when attrs is null both stay null and the views are filled with null.
 */
package com.dranolix.app.msrc.widget.purchase_history;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

import app.config.AttrIds2;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class PurchaseHistoryTab extends CheckableConstraintLayout {
  private Drawable icon;
  private String label;

  public PurchaseHistoryTab(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PurchaseHistoryTab(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(
              attrs, AttrIds2.purchaseHistoryTab, defStyleAttr, 0);
      icon = a.getDrawable(AttrIds2.purchaseHistoryTabIcon);
      label = a.getString(AttrIds2.purchaseHistoryTabLabel);
      // Recycling the TypedArray after both reads releases it for reuse, so it must not be read
      // after this line.
      a.recycle();
    }
    initView(context);
  }

  private void initView(Context context) {
    View view = inflate(context, LayoutRes.purchaseHistoryTab, this);
    ImageView imageView = view.findViewById(ResourceIds.purchaseHistoryTabIcon);
    imageView.setImageDrawable(icon);

    TextView textView = view.findViewById(ResourceIds.purchaseHistoryTabLabel);
    textView.setText(label);
  }
}
