/*
 * Data for the NOTICE row: the listener and the selected tab, which NoticeTabHolder updates
 * through setTab on each selection and selects again when it binds.
 */
package app.ui.holder;

import com.dranolix.app.msrc.widget.NoticeContentLayout;
import com.dranolix.app.msrc.widget.NoticeTabLayout;

import java.util.List;

class NoticeTabItem extends MyPageItem {

    private final NoticeTabListener listener;
    private NoticeTabLayout.TabType tab;

    NoticeTabItem(NoticeTabListener listener, NoticeTabLayout.TabType tab) {
        this.listener = listener;
        this.tab = tab;
    }

    @Override
    ViewType getViewType() {
        return ViewType.NOTICE;
    }

    public NoticeTabListener getListener() {
        return listener;
    }

    public NoticeTabLayout.TabType getTab() {
        return tab;
    }

    public void setTab(NoticeTabLayout.TabType tab) {
        this.tab = tab;
    }

    interface NoticeTabListener {
        void onMoreClicked(NoticeTabLayout.TabType tab);
        void onTabChanged(NoticeTabLayout.TabType tab);
        void onContentSelected(NoticeContentLayout.NoticeItem noticeItem);
        /**
         * The holder passes the ids to load plus two callbacks; the tab is only shown after a
         * load, and its flag only cleared on failure, when one of the two runs.
         */
        void loadNotices(List noticeDates, Runnable onSuccess, Runnable onFail);
        void onContentShown();
    }
}
