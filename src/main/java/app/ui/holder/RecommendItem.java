/*
 * Holds the recommendation row's listener and the selected tab. It keeps one raw item list for
 * each of TOP, BOTTOM and ONE_PIECE, plus a default list for any other tab, and all four start
 * empty.
 */
package app.ui.holder;

import com.dranolix.app.msrc.widget.my_page.recommend.MyPageRecommendTabLayout;

import app.product.ProductInfo;

import java.util.ArrayList;
import java.util.List;

class RecommendItem extends MyPageItem {

    private final MyPageRecommendListener listener;
    private List defaultItems;
    private List topItems;
    private List bottomItems;
    private List onePieceItems;
    private MyPageRecommendTabLayout.MyPageTabType tab;

    RecommendItem(MyPageRecommendListener listener, MyPageRecommendTabLayout.MyPageTabType tab) {
        this.listener = listener;
        this.tab = tab;
        this.defaultItems = new ArrayList();
        this.topItems = new ArrayList();
        this.bottomItems = new ArrayList();
        this.onePieceItems = new ArrayList();
    }

    @Override
    ViewType getViewType() {
        return ViewType.RECOMMEND;
    }

    public MyPageRecommendListener getListener() {
        return listener;
    }

    /**
     * Chooses by the argument, so it can read any tab's list whatever tab is selected.
     */
    public List getItems(MyPageRecommendTabLayout.MyPageTabType tabType) {
        switch (tabType) {
            case TOP:
                return topItems;
            case BOTTOM:
                return bottomItems;
            case ONE_PIECE:
                return onePieceItems;
            default:
                return defaultItems;
        }
    }

    public MyPageRecommendTabLayout.MyPageTabType getTab() {
        return tab;
    }

    /**
     * Stores into the list of the currently selected tab, not a tab given by the caller, so setTab
     * must come first. Example: after setTab(TOP), setItems(list) replaces topItems and
     * getItems(BOTTOM) still returns the old bottom list.
     */
    public void setItems(List list) {
        switch (tab) {
            case TOP:
                topItems = list;
                return;
            case BOTTOM:
                bottomItems = list;
                return;
            case ONE_PIECE:
                onePieceItems = list;
                return;
            default:
                defaultItems = list;
        }
    }

    public void setTab(MyPageRecommendTabLayout.MyPageTabType tab) {
        this.tab = tab;
    }

    interface MyPageRecommendListener {
        void onTabChanged(MyPageRecommendTabLayout.MyPageTabType tab);
        void onRecommendSelected(ProductInfo info);
    }
}
