/*
 * Shows notices in tabs and loads each tab's notice IDs from NoticeStore on the tab's first
 * selection. onCreate reads the starting tab from the arguments, and onCreateView wires the tab
 * layout so a selection runs loadTab. loadTab fetches the tab's ID list before showTabContent
 * draws it. requestHistory is a separate path: it resets historyFlags, loads notices and records
 * the result under notice_history, and checkHistoryFlags then picks which callback runs. The
 * action button is bound in onResume and cleared in onPause.
 */
package app.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.config.DrawableRes;
import app.config.IdRes;
import app.config.StringRes;
import app.config.LayoutRes;
import app.fragment2.BaseFragment;
import app.fragment2.NoticeStore;

import com.dranolix.app.msrc.widget.NoticeContentLayout;
import com.dranolix.app.msrc.widget.NoticeTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NoticeListFragment extends PurchaseVerifyFragment
        implements NoticeContentLayout.NoticeAdapter.OnNoticeClickListener {
    /**
     * One flag per tab. Each is set when the tab's IDs are first requested and cleared if that
     * load fails, so a tab's IDs are fetched again only after a failed load.
     */
    private boolean newsLoaded = false;
    private boolean brandLoaded = false;
    private boolean itemLoaded = false;
    private boolean staffLoaded = false;
    private ImageButton actionButton;
    private NoticeTabLayout.TabType selectedTab;
    /**
     * Maps each pending key to null while waiting, then to true or false for its outcome;
     * resetFlags rebuilds it.
     */
    private HashMap historyFlags = null;

    private void resetFlags() {
        this.historyFlags = new HashMap() {
            {
                // null marks the history result as not yet known; checkHistoryFlags runs nothing
                // while any value is null.
                put("notice_history", null);
            }
        };
    }

    // Waits until every flag is set; a false flag reloads and resets before running the first callback.
    private void checkHistoryFlags(final Runnable runnable, final Runnable runnable2) {
        Iterator it = this.historyFlags.keySet().iterator();
        while (it.hasNext()) {
            Boolean bool = (Boolean) this.historyFlags.get((String) it.next());
            if (bool == null) {
                return;
            }
            if (!bool) {
                resetSpinner();
                resetFlags();
                runnable.run();
                return;
            }
        }
        // Reached only when every value is true; with the single notice_history key, one true
        // result is enough.
        runnable2.run();
    }

    private void acceptHistory(final Runnable runnable) {
        this.historyFlags.put("notice_history", true);
        runnable.run();
    }

    /**
     * A false answer makes checkHistoryFlags reset the spinner and the flags.
     */
    private void declineHistory(final Runnable runnable) {
        this.historyFlags.put("notice_history", false);
        runnable.run();
    }

    public static NoticeListFragment newInstance(NoticeTabLayout.TabType tabType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_tab_type", tabType);
        NoticeListFragment noticeListFragment = new NoticeListFragment();
        noticeListFragment.setArguments(bundle);
        return noticeListFragment;
    }

    @Override
    protected BaseFragment.ImageLayout getPageType() {
        return BaseFragment.ImageLayout.RIGHT_IMAGE_TYPE;
    }

    @Override
    public void onNoticeClick(NoticeContentLayout.NoticeItem noticeItem) {
        this.listener.openNotice(noticeItem.getNoticeId());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("selected_tab_type");
            if (serializable instanceof NoticeTabLayout.TabType) {
                this.selectedTab = (NoticeTabLayout.TabType) serializable;
                return;
            }
            // A missing bundle and a value of the wrong type both fail fast, so selectedTab is set
            // whenever onCreate returns.
            throw new RuntimeException("Argumentsに設定されているものが間違っています。");
        }
        throw new RuntimeException("Argumentsが設定されていません。");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        openUrl("お知らせリスト");
        this.listener.setPageTitle(getPageType(), getString(StringRes.noticeListTitle));
        // The menu button belongs to the activity; this fragment sets its icon here and its click
        // listener in onResume and onPause.
        this.actionButton = this.listener.getMenuButton();
        this.actionButton.setImageResource(DrawableRes.noticeActionIcon);
        findActivityView(IdRes.tabIndicator).setVisibility(View.VISIBLE);
        View inflate = layoutInflater.inflate(LayoutRes.noticeList, viewGroup, false);
        NoticeTabLayout noticeTabLayout = inflate.findViewById(IdRes.noticeTabLayout);
        NoticeContentLayout noticeContentLayout = inflate.findViewById(IdRes.noticeContentLayout);
        // The listener is attached before selectTab so that the initial selection can reach
        // loadTab.
        noticeTabLayout.setListener(tabType -> loadTab(noticeContentLayout, noticeTabLayout, tabType));
        NoticeTabLayout.TabType tabType2 = this.selectedTab;
        if (tabType2 == null) {
            tabType2 = NoticeTabLayout.TabType.NEWS;
        }
        noticeTabLayout.selectTab(tabType2);
        noticeContentLayout.setListener(this);
        return inflate;
    }

    public void requestHistory(final Runnable runnable, final Runnable runnable2) {
        final Runnable runnable3 = new Runnable() {
            @Override
            public void run() {
                // The argument order is swapped: this class's first parameter runs after a decline
                // and resetSpinner, the second once every flag is true.
                checkHistoryFlags(runnable2, runnable);
            }
        };
        resetFlags();
        // The store is marked loaded before the request starts, whatever the request's outcome.
        NoticeStore.getInstance().setLoaded(true);
        // Each outcome first records true or false under notice_history, then runs runnable3,
        // which checks the flags.
        loadNoticesThen(new Runnable() {
            @Override
            public void run() {
                acceptHistory(runnable3);
            }
        }, new Runnable() {
            @Override
            public void run() {
                declineHistory(runnable3);
            }
        });
    }

    private void showTabContent(NoticeContentLayout noticeContentLayout, NoticeTabLayout noticeTabLayout) {
        // Called both after a load and when no load is needed, so the tab, its counts and the
        // notices are redrawn either way.
        noticeContentLayout.showTab(this.selectedTab, false);
        noticeTabLayout.updateCounts();
        refreshNotices();
    }

    private void loadTab(final NoticeContentLayout noticeContentLayout, final NoticeTabLayout noticeTabLayout, NoticeTabLayout.TabType tabType) {
        this.selectedTab = tabType;
        NoticeStore instance = NoticeStore.getInstance();
        List list = new ArrayList<>();
        // Each case fetches the tab's ID list only on its first selection. The flag is set before
        // loading, so selecting the tab again while a load is pending takes the empty-list path.
        // Tab types without a case also leave the list empty.
        switch (tabType) {
            case NEWS:
                if (!this.newsLoaded) {
                    this.newsLoaded = true;
                    list = instance.getSaleNoticeIds();
                    break;
                }
                break;
            case BRAND:
                if (!this.brandLoaded) {
                    this.brandLoaded = true;
                    list = instance.getNewNoticeIds();
                    break;
                }
                break;
            case ITEM:
                if (!this.itemLoaded) {
                    this.itemLoaded = true;
                    list = instance.getStockNoticeIds();
                    break;
                }
                break;
            case STAFF:
                if (!this.staffLoaded) {
                    this.staffLoaded = true;
                    list = instance.getCoordinateNoticeIds();
                    break;
                }
                break;
        }
        // An empty list skips loading; it comes from a repeat selection or from a store with no
        // IDs for the tab. If the store had none, the flag stays set and later selections do not
        // ask again. For example, a first BRAND selection with IDs loads them, while a second
        // BRAND selection goes straight to showTabContent.
        if (!list.isEmpty()) {
            loadNotices(list, new Runnable() {
                @Override
                public void run() {
                    showTabContent(noticeContentLayout, noticeTabLayout);
                }
            }, new Runnable() {
                // On failure the tab's loaded flag is cleared, so a later selection loads it again,
                // and the cached notices are shown.
                @Override
                public void run() {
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
                    showTabContent(noticeContentLayout, noticeTabLayout);
                }
            });
        } else {
            showTabContent(noticeContentLayout, noticeTabLayout);
        }
    }

    private void onBackClicked(View view) {
        this.listener.dismissOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so the shared menu button does not call into a paused fragment;
        // onResume sets it again.
        this.actionButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });
    }
}
