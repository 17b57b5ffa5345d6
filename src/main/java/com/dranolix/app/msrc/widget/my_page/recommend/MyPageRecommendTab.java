/*
 * A checkable tab whose text comes from a styled XML attribute. The constructor reads the label
 * before calling initView, because initView copies it into the inflated TextView only once;
 * without attributes the label stays null and the text view is given null.
 */
package com.dranolix.app.msrc.widget.my_page.recommend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

import app.config.AttrIds2;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class MyPageRecommendTab extends CheckableConstraintLayout {
  private String label;

  public MyPageRecommendTab(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MyPageRecommendTab(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(
              attrs, AttrIds2.myPageRecommendTab, defStyleAttr, 0);
      label = a.getString(AttrIds2.myPageRecommendTabLabel);
      a.recycle();
    }
    initView(context);
  }

  private void initView(Context context) {
    // Inflates with this view as the parent, so the layout's views become children of the tab.
    View view = inflate(context, LayoutRes.myPageRecommendTab, this);
    TextView textView = view.findViewById(ResourceIds.recommendTabLabel);
    textView.setText(label);
  }
}
