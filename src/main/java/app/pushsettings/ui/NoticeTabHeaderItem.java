/*
 * Carries the listener that the tab strip in the header row reports tab changes to; the header row
 * needs no other state.
 */
package app.pushsettings.ui;

import com.dranolix.app.msrc.widget.NoticeTabLayout;

public class NoticeTabHeaderItem extends SettingsItem {
    private final TabListener listener;
    NoticeTabHeaderItem(TabListener listener) {
        super(ViewType.SECTION_HEADER_NOTICE);
        this.listener = listener;
    }
    public TabListener getListener() {
        return listener;
    }
    public interface TabListener {
        void onTabChanged(NoticeTabLayout.TabType tabType);
    }
}
