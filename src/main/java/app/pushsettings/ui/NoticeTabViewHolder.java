/*
 * Connects the NoticeTabLayout in the header row to the item's TabListener, remembering the last
 * tab it reported so that repeated selections of the same tab reach the listener only once.
 */
package app.pushsettings.ui;

import android.view.View;

import com.dranolix.app.msrc.widget.NoticeTabLayout;

import app.config.ResourceIds;

/**
 * タブ切り替えでNewsやBrandなどのセクションを表示する
 */
public class NoticeTabViewHolder extends SettingsViewHolder{
    private NoticeTabLayout tabLayout;
    /**
     * Null until the first reported change; bind falls back to NEWS while it is null.
     */
    private NoticeTabLayout.TabType selectedTab = null;
    NoticeTabViewHolder(View itemView) {
        super(itemView);
        tabLayout = itemView.findViewById(ResourceIds.noticeTabLayout);
    }

    private void dispatchTabChange(NoticeTabHeaderItem.TabListener tabListener, NoticeTabLayout.TabType tabType) {
        if(selectedTab!=tabType) {
            selectedTab = tabType;
            tabListener.onTabChanged(tabType);
        }
    }

    @Override
    public void bind(SettingsItem item) {
        if(!(item instanceof NoticeTabHeaderItem)) return;
        NoticeTabHeaderItem.TabListener listener = ((NoticeTabHeaderItem) item).getListener();
        tabLayout.setListener((NoticeTabLayout.TabType tabType)-> {
            dispatchTabChange(listener, tabType);
        });
        // On a later bind, for example after the adapter refreshes the list, the remembered tab is
        // selected again instead of NEWS.
        NoticeTabLayout.TabType defaultTab = selectedTab==null? NoticeTabLayout.TabType.NEWS:selectedTab;
        tabLayout.selectTab(defaultTab);
    }


}
