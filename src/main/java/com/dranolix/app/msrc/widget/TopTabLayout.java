/*
 * Turns its TopTabItem children into a toggle group in which clicks keep at most one tab checked
 * and a checked tab can be unchecked again. Each child added through addView is passed to setup,
 * which maps its view id to a TopTabId, stores it in tabItems and installs a click handler.
 * onTabClicked then updates the checked states and reports to the OnSelectListener. The favorite
 * tab's label follows favoriteLabelOn, which toggleFavoriteLabel flips.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import app.config.ResourceIds;
import app.config.StringRes;

public class TopTabLayout extends LinearLayout {
    @NonNull
    private Map<TopTabId, TopTabItem> tabItems;
    private boolean favoriteLabelOn; // お気に入りタブのラベル表示状態
    @Nullable
    private OnSelectListener selectListener;

    public TopTabLayout(@NonNull Context context,
                        @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopTabLayout(@NonNull Context context,
                        @Nullable AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    @Nullable
    private TopTabId getCheckedTab() {
        // Returns the first checked tab found in the map, or null when none is checked.
        for (Map.Entry<TopTabId, TopTabItem> item : tabItems.entrySet()) {
            TopTabId tabId = item.getKey();
            TopTabItem tabItem = item.getValue();
            if (tabItem.isChecked()) {
                return tabId;
            }
        }
        return null;
    }

    private void initState() {
        tabItems = new ArrayMap<>();
        favoriteLabelOn = false;
    }

    private void onTabClicked(@NonNull TopTabId tappedTabId, @NonNull TopTabItem tappedTab, @NonNull View view) {
        TopTabId prevCheckedTabId = getCheckedTab();
        // Tapping the checked tab unchecks it, so zero tabs can be checked. The listener then gets
        // onTabSelected instead of onTabChanged.
        if (tappedTabId.equals(prevCheckedTabId)) {
            // 現在選択されているタブをクリック -> それを無効にする
            tappedTab.setChecked(false);
            if (selectListener != null) {
                selectListener.onTabSelected(tappedTabId);
            }
        } else {
            if (prevCheckedTabId != null) {
                // 元選択タブの選択を解除
                TopTabItem uncheckTab = tabItems.get(prevCheckedTabId);
                // prevCheckedTabId came from tabItems, so this lookup finds its item.
                uncheckTab.setChecked(false);
            }
            tappedTab.setChecked(true);
            if (selectListener != null) {
                // When no tab was checked before, onTabChanged receives null as the previous tab.
                selectListener.onTabChanged(prevCheckedTabId, tappedTabId);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only TopTabItem children join the group, and other views are added as plain children.
        if (child instanceof TopTabItem) {
            setup((TopTabItem) child);
        }
    }

    public void toggleFavoriteLabel() {
        favoriteLabelOn = !favoriteLabelOn;
        // A favorite tab must already have been added, because otherwise get returns null and
        // setText throws.
        TopTabItem favoriteTab = tabItems.get(TopTabId.FAVORITE);
        // お気に入りタブのラベルを切り替える
        favoriteTab.setText(favoriteLabelOn ? StringRes.favorite_tab_label_on : StringRes.favorite_tab_label_off);
        // The favorite tab is unchecked without calling onTabSelected.
        favoriteTab.setChecked(false);
    }

    public boolean isFavoriteLabelOn() {
        return favoriteLabelOn;
    }

    /**
     * Unchecks the tab without notifying the listener, and an id with no registered tab changes
     * nothing.
     */
    public void uncheckTab(@NonNull TopTabId uncheckTabId) {
        for (Map.Entry<TopTabId, TopTabItem> item : tabItems.entrySet()) {
            TopTabId tabId = item.getKey();
            TopTabItem tabItem = item.getValue();
            if (uncheckTabId.equals(tabId)) {
                tabItem.setChecked(false);
                break; // 対象タブが見つかったら終了
            }
        }
    }

    public void setOnSelectListener(@NonNull OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setup(@NonNull TopTabItem tabItem) {
        // fromResId throws for any id other than the three tab ids, so every TopTabItem child
        // needs one of them.
        TopTabId tabId = TopTabId.fromResId(tabItem.getId());
        if (tabId == null) {
            return;
        }
        // Registering the same id again replaces the earlier item in the map.
        tabItems.put(tabId, tabItem);
        if (tabId.equals(TopTabId.FAVORITE)) {
            // お気に入りタブのラベルは表示状態によって切り替える
            tabItem.setText(favoriteLabelOn ? StringRes.favorite_tab_label_on : StringRes.favorite_tab_label_off);
        }
        // タブが選択されたときのイベントハンドリング
        tabItem.setOnClickListener(view -> this.onTabClicked(tabId, tabItem, view));
    }

    public enum TopTabId {
        BRAND(ResourceIds.top_tab_brand),       // ブランドタブ
        CATEGORY(ResourceIds.top_tab_category), // カテゴリータブ
        FAVORITE(ResourceIds.top_tab_favorite), // お気に入りタブ
        ;
        private final int resId;
        TopTabId(int resId) {
            this.resId = resId;
        }
        @Nullable
        public static TopTabId fromResId(int resId) {
            if (resId == BRAND.resId) {
                return BRAND;
            } else if (resId == CATEGORY.resId) {
                return CATEGORY;
            } else if (resId == FAVORITE.resId) {
                return FAVORITE;
            }
            // An unknown id fails with the id in the message instead of returning null.
            throw new RuntimeException(String.format("リソースID(%d)は定義されていません", resId));
        }
    }


    /**
     * onTabSelected receives the tab that a click has just unchecked. onTabChanged receives the
     * previous and the new tab, and the previous one is null when no tab was checked.
     */
    public interface OnSelectListener {
        void onTabSelected(TopTabId deselectTabId);
        void onTabChanged(@Nullable TopTabId prevTabId, TopTabId currTabId);
    }
}
