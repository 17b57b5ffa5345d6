/*
 * A row of four checkable recommend tabs that acts as a single-choice selector. Each tab is tagged
 * with its MyPageTabType and shares one click handler, which reads the tag and calls selectTab.
 * selectTab checks only the matching tab, dims the other labels and optionally notifies the
 * listener. getSelectedTab reads the choice back from the tabs' checked flags.
 */
package com.dranolix.app.msrc.widget.my_page.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class MyPageRecommendTabLayout extends ConstraintLayout {

  private MyPageRecommendTab allTab;
  private MyPageRecommendTab topTab;
  private MyPageRecommendTab bottomTab;
  private MyPageRecommendTab onePieceTab;

  private OnTabSelectedListener listener;

  private final OnClickListener tabClickListener = this::onTabClicked;

  public MyPageRecommendTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MyPageRecommendTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    View view = inflate(context, LayoutRes.myPageRecommendTabLayout, this);

    allTab = view.findViewById(ResourceIds.recommendTabAll);
    allTab.setTag(MyPageTabType.ALL);
    // ALL starts checked, but only its checked flag is set here; label alphas stay as the layout
    // defines them until selectTab runs.
    allTab.setChecked(true);
    allTab.setOnClickListener(tabClickListener);

    topTab = view.findViewById(ResourceIds.recommendTabTop);
    topTab.setTag(MyPageTabType.TOP);
    topTab.setOnClickListener(tabClickListener);

    bottomTab = view.findViewById(ResourceIds.recommendTabBottom);
    bottomTab.setTag(MyPageTabType.BOTTOM);
    bottomTab.setOnClickListener(tabClickListener);

    onePieceTab = view.findViewById(ResourceIds.recommendTabOnePiece);
    onePieceTab.setTag(MyPageTabType.ONE_PIECE);
    onePieceTab.setOnClickListener(tabClickListener);
  }

  private void onTabClicked(View view) {
    MyPageTabType tabType;
    Object tag = view.getTag();
    // Views without a MyPageTabType tag are ignored, so a click never reaches selectTab with a
    // foreign tag.
    if (!(tag instanceof MyPageTabType)) { return; }
    tabType = (MyPageTabType) tag;
    selectTab(tabType, true);
  }

  /**
   * tabType must be non-null, as equals is called on it. Exactly one tab ends up checked, with its
   * label at full opacity and the others at 0.5; pass invokeListener false to restore a selection
   * without a callback.
   */
  public void selectTab(MyPageTabType tabType, boolean invokeListener) {
    allTab.setChecked(tabType.equals(MyPageTabType.ALL));
    allTab.findViewById(ResourceIds.recommendTabLabel).setAlpha(tabType.equals(MyPageTabType.ALL) ? 1 : 0.5f);
    topTab.setChecked(tabType.equals(MyPageTabType.TOP));
    topTab.findViewById(ResourceIds.recommendTabLabel).setAlpha(tabType.equals(MyPageTabType.TOP) ? 1 : 0.5f);
    bottomTab.setChecked(tabType.equals(MyPageTabType.BOTTOM));
    bottomTab.findViewById(ResourceIds.recommendTabLabel).setAlpha(tabType.equals(MyPageTabType.BOTTOM) ? 1 : 0.5f);
    onePieceTab.setChecked(tabType.equals(MyPageTabType.ONE_PIECE));
    onePieceTab.findViewById(ResourceIds.recommendTabLabel).setAlpha(tabType.equals(MyPageTabType.ONE_PIECE) ? 1 : 0.5f);

    if(listener != null && invokeListener) { listener.onTabSelected(tabType); }
  }

  /**
   * Checks ONE_PIECE, TOP and BOTTOM in that order and falls back to ALL, so it also returns ALL
   * when no tab is checked.
   */
  public MyPageTabType getSelectedTab() {
    if(onePieceTab.isChecked()) { return MyPageTabType.ONE_PIECE; }
    if(topTab.isChecked()) { return MyPageTabType.TOP; }
    if(bottomTab.isChecked()) { return MyPageTabType.BOTTOM; }
    return MyPageTabType.ALL;
  }

  public enum MyPageTabType {
    ALL,
    TOP,
    BOTTOM,
    ONE_PIECE
  }


  public void setListener(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  public interface OnTabSelectedListener {
    void onTabSelected(MyPageTabType tabType);
  }
}
