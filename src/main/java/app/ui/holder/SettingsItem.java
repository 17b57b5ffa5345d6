/*
 * Row model for the settings menu that only carries a SettingsListener. The adapter fills it with
 * calls forwarded to MyPageListener, with openLogin going to onLoginRequired. MyPageMenuHolder
 * attaches those calls to its buttons.
 */
package app.ui.holder;

import com.dranolix.app.msrc.widget.purchase_history.PurchaseHistoryTabLayout;

class SettingsItem extends MyPageItem {

    private final SettingsListener listener;

    interface SettingsListener {
        void openCoupons();

        void openHistory();

        void selectPurchaseTab(PurchaseHistoryTabLayout.PurchaseHistoryTabType tabType);

        void openCard();

        void openFaq();

        void openInquiry();

        void openLogin();

        void openSettings();

        void openOrders();

        void openMessages();
    }

    SettingsItem(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.SETTINGS;
    }

    public SettingsListener getListener() {
        return listener;
    }
}
