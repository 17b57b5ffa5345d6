/*
 * Drives the notice section's tab row. Picking a tab records it in the NoticeTabItem, reads that
 * tab's cached notices from the NoticeStore singleton, and either shows them at once or first asks
 * the listener to load notice ids. A success goes through showContent and a failure through
 * onLoadFailed. Both paths end by showing the tab, updating counts and calling onContentShown.
 */
package app.ui.holder;

import android.view.View;
import android.widget.Button;

import app.config.ResourceIds;
import app.fragment2.NoticeStore;

import com.dranolix.app.msrc.widget.NoticeContentLayout;
import com.dranolix.app.msrc.widget.NoticeTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class NoticeTabHolder extends MyPageViewHolder {

    private final Button moreButton;
    private final NoticeTabLayout tabLayout;
    private final NoticeContentLayout contentLayout;

    /**
     * The flags live on the holder, not on the item, so they survive rebinding to another
     * NoticeTabItem and start false for each new holder.
     */
    private boolean newsLoaded = false;
    private boolean brandLoaded = false;
    private boolean itemLoaded = false;
    private boolean staffLoaded = false;

    NoticeTabHolder(View view) {
        super(view);
        tabLayout = view.findViewById(ResourceIds.noticeTabLayout);
        contentLayout = view.findViewById(ResourceIds.noticeContentLayout);
        moreButton = view.findViewById(ResourceIds.moreButton);
    }

    private static void onMoreClicked(NoticeTabItem noticeItem, NoticeTabItem.NoticeTabListener listener, View v) {
        listener.onMoreClicked(noticeItem.getTab());
    }

    /**
     * Success callback: reads the tab's array again after the load, so the more button reflects
     * the store as it is now. The tab-to-array mapping here has to match the one in selectTab.
     */
    private void showContent(NoticeTabLayout.TabType tabType, NoticeStore noticeStore, NoticeTabItem.NoticeTabListener listener) {
        JSONArray noticeArray = new JSONArray();
        switch (tabType) {
            case NEWS:
                noticeArray = noticeStore.getSaleNotices();
                break;
            case BRAND:
                noticeArray = noticeStore.getNewNotices();
                break;
            case ITEM:
                noticeArray = noticeStore.getStockNotices();
                break;
            case STAFF:
                noticeArray = noticeStore.getCoordinateNotices();
                break;
        }

        moreButton.setEnabled(noticeArray.length() != 0);
        contentLayout.showTab(tabType, true);
        tabLayout.updateCounts();
        listener.onContentShown();
    }

    /**
     * Runs after a failed load: clears the tab's flag so a later selection requests it again, and
     * shows whatever is cached.
     */
    private void onLoadFailed(NoticeTabLayout.TabType tabType, NoticeTabItem.NoticeTabListener listener) {
        switch (tabType) {
            case NEWS:
                newsLoaded = false;
                break;
            case BRAND:
                brandLoaded = false;
                break;
            case ITEM:
                itemLoaded = false;
                break;
            case STAFF:
                staffLoaded = false;
                break;
        }
        contentLayout.showTab(tabType, true);
        tabLayout.updateCounts();
        listener.onContentShown();
    }

    /**
     * Example: the first NEWS selection finds newsLoaded false, sets it and gets
     * getSaleNoticeIds(2). If that list is non-empty, the listener loads it. A second NEWS
     * selection finds the flag set, keeps requests empty and shows the cached notices at once.
     */
    private void selectTab(NoticeTabItem noticeItem, NoticeTabItem.NoticeTabListener listener, NoticeTabLayout.TabType tabType) {
        noticeItem.setTab(tabType);
        listener.onTabChanged(tabType);

        NoticeStore noticeStore = NoticeStore.getInstance();

        JSONArray noticeArray = new JSONArray();
        // Stays empty when the tab was already loaded, which routes to the immediate show below.
        List requests = new ArrayList<>();
        // Each tab requests its notices only the first time it is selected, or again after a failed load
        switch (tabType) {
            case NEWS:
                noticeArray = noticeStore.getSaleNotices();
                if (!newsLoaded) {
                    // The flag is set before the request and the fail callback clears it, so a
                    // failed load is retried on a later selection.
                    newsLoaded = true;
                    requests = noticeStore.getSaleNoticeIds(2);
                }
                break;
            case BRAND:
                noticeArray = noticeStore.getNewNotices();
                if (!brandLoaded) {
                    brandLoaded = true;
                    requests = noticeStore.getNewNoticeIds(2);
                }
                break;
            case ITEM:
                noticeArray = noticeStore.getStockNotices();
                if (!itemLoaded) {
                    itemLoaded = true;
                    requests = noticeStore.getStockNoticeIds(2);
                }
                break;
            case STAFF:
                noticeArray = noticeStore.getCoordinateNotices();
                if (!staffLoaded) {
                    staffLoaded = true;
                    requests = noticeStore.getCoordinateNoticeIds(2);
                }
                break;
        }

        // Set from the cache before any load; showContent sets it again afterwards, while
        // onLoadFailed leaves this value.
        moreButton.setEnabled(noticeArray.length() != 0);

        // An empty id list also shows at once and leaves the flag set, so that tab is not
        // requested again on this holder.
        if (requests.isEmpty()) {
            contentLayout.showTab(tabType, true);
            tabLayout.updateCounts();
            listener.onContentShown();
        } else {
            listener.loadNotices(requests, () -> showContent(tabType, noticeStore, listener), () -> onLoadFailed(tabType, listener));
        }
    }

    @Override
    void bind(MyPageItem item) {
        if (!(item instanceof NoticeTabItem)) return;
        NoticeTabItem noticeItem = (NoticeTabItem) item;
        NoticeTabItem.NoticeTabListener listener = noticeItem.getListener();

        moreButton.setOnClickListener(v -> onMoreClicked(noticeItem, listener, v));

        // The tab listener is installed before the saved tab is selected, so any callback that
        // selection triggers already goes to selectTab with this item.
        tabLayout.setListener(tabType -> selectTab(noticeItem, listener, tabType));
        tabLayout.selectTab(noticeItem.getTab());

        contentLayout.setListener(listener::onContentSelected);
    }
}
