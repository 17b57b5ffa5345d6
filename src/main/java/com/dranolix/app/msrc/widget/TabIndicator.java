package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.config.LayoutRes;
import app.config.ResourceIds;

/**
 * The Class TabIndicator.
 */
public class TabIndicator extends LinearLayout implements View.OnClickListener {
    
    /** The child views. */
    private Map tabViews;
    
    /** The enable. */
    private boolean enable = true;
    
    /** The root view. */
    private View rootView;
    
    /** The badge view. */
    private TextView badgeView;
    
    /** The badge. */
    private int badge = 0;
    
    /** タブ選択イベントリスナー */
    private OnTabItemSelectListener tabSelectListener;
    
    /**
     * The Enum TabId.
     */
    public enum TabId {
        
        /** The top. */
        TOP(ResourceIds.tab_top),
        
        /** The favorite. */
        FAVORITE(ResourceIds.tab_favorite),
        
        /** The cart. */
        CART(ResourceIds.tab_cart),
        
        /** The search. */
        SEARCH(ResourceIds.tab_search),
        
        /** The my page. */
        MY_PAGE(ResourceIds.tab_my_page),
        
        /** ダミー: 何も選択状態でない時に使う. */
        DUMMY(ResourceIds.tab_dummy), ;
        
        /** The res id. */
        private int resId;
        
        /**
         * Instantiates a new tab id.
         * 
         * @param resId the res id
         */
        private TabId(int resId) {
            this.resId = resId;
        }
        
        /** Gets the resource identifier. */
        public int getResId() {
            return resId;
        }
    }
    
    /** 初期選択ID */
    private TabId selectedTabId = TabId.DUMMY;
    
    /**
     * コンストラクタ.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    /**
     * Inits the views.
     *
     * @param context the context
     */
    private void initViews(Context context) {
        // LinkedHashMap keeps the tabs in TabId declaration order. Every TabId, including DUMMY,
        // gets an entry.
        tabViews = new LinkedHashMap<>();
        rootView = LayoutInflater.from(context).inflate(LayoutRes.tab_indicator, this);
        // Every TabId, DUMMY included, needs a view with that id in the layout. A missing view is
        // null and fails the Checkable test below, so the constructor throws.
        for (TabId id : TabId.values()) {
            View child = rootView.findViewById(id.getResId());
            if (!(child instanceof Checkable)) {
                throw new RuntimeException(context.toString() + "child view is must implement Checkable");
            }
            // 選択にする
            ((Checkable)child).setChecked(selectedTabId == id);
            // The tag is how onClick learns which tab was tapped, so it must stay a TabId.
            child.setTag(id);
            child.setOnClickListener(this);
            tabViews.put(id, child);
        }
        // The layout must contain the badge view; setBadge uses it without a null check.
        badgeView = (TextView)rootView.findViewById(ResourceIds.badge);
    }
    
    /**
     * Sets the selected.
     * 
     * @param tabId the tab id
     */
    private void setTabId(TabId tabId) {
        // Every view is set, so afterwards exactly the view for tabId is checked.
        selectedTabId = tabId;
        for (TabId id : TabId.values()) {
            ((Checkable)tabViews.get(id)).setChecked(id == tabId);
        }
    }
    
    /**
     * Gets the badge.
     * 
     * @return the badge
     */
    public int getBadge() {
        return badge;
    }
    
    /**
     * Gets the enable.
     * 
     * @return the enable
     */
    public boolean getEnable() {
        return enable;
    }
    
    /**
     * Gets the selected id.
     * 
     * @return the selected id
     */
    public TabId getSelectedTabId() {
        return selectedTabId;
    }
    
    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        TabId currTabId = (TabId)v.getTag();
        // A click only reports to the listener and never changes the checked tab. The caller must
        // call setSelectTabId to move the selection.
        boolean isUpdateParent = (selectedTabId != currTabId);
        // イベントを発生
        if (tabSelectListener != null) {
            // If no listener is set, the click has no effect at all.
            if (isUpdateParent) {
                tabSelectListener.onTabSelected(currTabId);
            } else {
                tabSelectListener.onTabReselected(currTabId);
            }
        }
    }
    
    /**
     * Sets the badge.
     * 
     * @param badge the badge to set
     */
    public void setBadge(int badge) {
        this.badge = badge;
        // Zero and negative counts both hide the badge and clear its text. Only counts of 1 or
        // more are shown.
        if (badge > 0) {
            badgeView.setText(String.valueOf(badge));
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setText(null);
            badgeView.setVisibility(GONE);
        }
    }
    
    /**
     * Sets the enable.
     * すべてのタブを有効か無効にする.
     * 
     * @param enable the new enable
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        // Each tab view must be an ImageTextButton, or the cast throws ClassCastException. Being
        // Checkable alone is not enough here.
        for (TabId id : TabId.values()) {
            ((ImageTextButton)rootView.findViewById(id.getResId())).setEnabled(enable);
        }
    }
    
    /**
     * Sets the on tab item select listener.
     * 
     * @param tabSelectListener the new on tab item select listener
     */
    public void setOnTabItemSelectListener(TabIndicator.OnTabItemSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }
    
    /**
     * Sets the selected id.
     * 
     * @param tabId the new selected id
     */
    public void setSelectTabId(TabId tabId) {
        // Changes the checked view without notifying the listener.
        setTabId(tabId);
    }
    
    /**
     * The listener interface for receiving onTabItemSelect events.
     * 
     */
    public interface OnTabItemSelectListener {
        
        /**
         * 選択時に発生.
         * 既にタブが選択されている場合は{@link #onTabReselected(TabId)}が代わりに発生する.
         * 
         * @param tab the selected tabId
         */
        public void onTabSelected(TabId tab);
        
        /**
         * 再選択時に発生.
         * 
         * @param tab the reselected tabId
         */
        public void onTabReselected(TabId tab);
    }
    
}
