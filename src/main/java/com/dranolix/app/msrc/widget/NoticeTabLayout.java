/*
 * A ConstraintLayout that inflates four NoticeTabs, tags each with its TabType and gives all of
 * them one shared click listener. A click reads the tag and calls selectTab. selectTab checks the
 * matching tab, unchecks the other three, then notifies the listener; callers can also invoke it
 * directly to select a tab from code. updateCounts reads one count per category from the
 * NoticeStore singleton and pushes each to its tab's badge, using the same category order that
 * NoticeContentLayout uses for its lists.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.fragment2.NoticeStore;

import app.config.ResourceIds;
import app.config.LayoutRes;

/**
 * お知らせタブを扱うレイアウト
 */
public class NoticeTabLayout extends ConstraintLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(TabType tabType);
    }

    public enum TabType {NEWS, BRAND, ITEM, STAFF}

    private NoticeTab newsTab;
    private NoticeTab brandTab;
    private NoticeTab itemTab;
    private NoticeTab staffTab;

    private OnTabSelectedListener listener;

    public NoticeTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Field initializers run after super() returns and before the constructor body, so this
     * listener exists by the time initViews attaches it.
     */
    private View.OnClickListener tabClickListener = (view) -> onTabClick(view);

    private void initViews(Context context) {
        View view = View.inflate(context, LayoutRes.NOTICE_TAB_LAYOUT, this);

        newsTab = view.findViewById(ResourceIds.NEWS_TAB);
        newsTab.setTag(TabType.NEWS);

        brandTab = view.findViewById(ResourceIds.BRAND_TAB);
        brandTab.setTag(TabType.BRAND);

        itemTab = view.findViewById(ResourceIds.ITEM_TAB);
        itemTab.setTag(TabType.ITEM);

        staffTab = view.findViewById(ResourceIds.STAFF_TAB);
        staffTab.setTag(TabType.STAFF);

        newsTab.setOnClickListener(tabClickListener);
        brandTab.setOnClickListener(tabClickListener);
        itemTab.setOnClickListener(tabClickListener);
        staffTab.setOnClickListener(tabClickListener);
    }

    private void onTabClick(View v) {
        Object tag = v.getTag();
        // Views without a TabType tag are ignored, so only the four tagged tabs can trigger
        // selection.
        if (!(tag instanceof TabType)) {
            return;
        }

        selectTab((TabType)tag);
    }

    public void selectTab(TabType targetTab) {
        // A null targetTab throws here. Reselecting the current tab still notifies the listener.
        newsTab.setChecked(targetTab.equals(TabType.NEWS));
        brandTab.setChecked(targetTab.equals(TabType.BRAND));
        itemTab.setChecked(targetTab.equals(TabType.ITEM));
        staffTab.setChecked(targetTab.equals(TabType.STAFF));

        if (listener != null) {
            listener.onTabSelected(targetTab);
        }
    }

    /**
     * Each badge is refreshed from the store on every call; a zero count hides the badge.
     */
    public void updateCounts() {
        NoticeStore noticeStore = NoticeStore.getInstance();

        int newsCount = noticeStore.countSaleNotices();
        newsTab.setCount(newsCount);

        int brandCount = noticeStore.countNewNotices();
        brandTab.setCount(brandCount);

        int itemCount = noticeStore.countStockNotices();
        itemTab.setCount(itemCount);

        int staffCount = noticeStore.countCoordinateNotices();
        staffTab.setCount(staffCount);
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
