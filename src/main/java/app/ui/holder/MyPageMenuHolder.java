/*
 * Binds the settings menu row. The constructor looks up its buttons and labels, and bind reads the
 * brand registry to choose between a ready state and a not-ready state. In the ready state five of
 * the buttons are fully opaque and call menu actions on the row's SettingsListener; otherwise they
 * are dimmed to half opacity and each of them calls openLogin. Six more buttons get the same
 * handlers in both states, and a badge is shown or hidden from the registry's dates. The small
 * static methods each forward one click to one listener method.
 */
package app.ui.holder;

import app.common.DateUtils;
import app.config.BrandRegistry;
import app.config.ResourceIds;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.purchase_history.PurchaseHistoryTabLayout;

import java.util.Date;

class MyPageMenuHolder extends MyPageViewHolder {

    private final ImageButton shopButton;

    private final ImageButton itemViewButton;
    private final TextView itemViewLabel;

    private final ImageButton couponButton;
    private final ImageButton historyButton;

    private final ImageButton cardButton;

    private final ImageButton messageButton;

    private final ImageButton inquiryButton;
    private final ImageButton questionButton;
    private final ImageButton faqButton;
    private final ImageButton contactButton;
    private final ImageButton logoutButton;
    private final TextView badge;
    private final TextView cardLabel;
    private final TextView historyLabel;
    private final TextView couponLabel;
    private final TextView versionLabel;
    private final TextView shopLabel;

    /**
     * Each view is looked up once here and reused across rebinds of the recycled holder. A missing
     * id leaves its field null, and bind throws when it uses that field.
     */
    MyPageMenuHolder(View itemView) {
        super(itemView);
        couponButton = itemView.findViewById(ResourceIds.menuCouponButton);
        couponLabel = itemView.findViewById(ResourceIds.menuCouponLabel);
        shopButton = itemView.findViewById(ResourceIds.menuShopButton);
        shopLabel = itemView.findViewById(ResourceIds.menuShopLabel);
        itemViewButton = itemView.findViewById(ResourceIds.menuItemViewButton);
        itemViewLabel = itemView.findViewById(ResourceIds.menuItemViewLabel);
        historyButton = itemView.findViewById(ResourceIds.menuHistoryButton);
        historyLabel = itemView.findViewById(ResourceIds.menuHistoryLabel);
        cardButton = itemView.findViewById(ResourceIds.menuCardButton);
        cardLabel = itemView.findViewById(ResourceIds.menuCardLabel);
        badge = itemView.findViewById(ResourceIds.menuBadge);
        questionButton = itemView.findViewById(ResourceIds.menuQuestionButton);
        inquiryButton = itemView.findViewById(ResourceIds.menuInquiryButton);
        faqButton = itemView.findViewById(ResourceIds.menuFaqButton);
        contactButton = itemView.findViewById(ResourceIds.menuContactButton);
        logoutButton = itemView.findViewById(ResourceIds.menuLogoutButton);
        messageButton = itemView.findViewById(ResourceIds.menuMessageButton);
        versionLabel = itemView.findViewById(ResourceIds.menuVersionLabel);
    }

    /**
     * Each helper ignores its View argument and makes exactly one listener call.
     */
    private static void openCoupons(SettingsItem.SettingsListener listener, View v) {
        listener.openCoupons();
    }

    private static void openFaq(SettingsItem.SettingsListener listener, View v) {
        listener.openFaq();
    }

    private static void openMessages(SettingsItem.SettingsListener listener, View v) {
        listener.openMessages();
    }

    private static void openHistory(SettingsItem.SettingsListener listener, View v) {
        listener.openHistory();
    }

    private static void openOrders(SettingsItem.SettingsListener listener, View v) {
        listener.openOrders();
    }

    private static void openCard(SettingsItem.SettingsListener listener, View v) {
        listener.openCard();
    }

    private static void openInquiry(SettingsItem.SettingsListener listener, View v) {
        listener.openInquiry();
    }

    private static void openSettings(SettingsItem.SettingsListener listener, View v) {
        listener.openSettings();
    }

    /**
     * The three purchase-tab helpers differ only in the tab type they pass to selectPurchaseTab.
     */
    private static void onOnlineClicked(SettingsItem.SettingsListener listener, View v) {
        listener.selectPurchaseTab(PurchaseHistoryTabLayout.PurchaseHistoryTabType.ONLINE);
    }

    private static void onShopClicked(SettingsItem.SettingsListener listener, View v) {
        listener.selectPurchaseTab(PurchaseHistoryTabLayout.PurchaseHistoryTabType.SHOP);
    }

    private static void onItemViewClicked(SettingsItem.SettingsListener listener, View v) {
        listener.selectPurchaseTab(PurchaseHistoryTabLayout.PurchaseHistoryTabType.ITEM_VIEW);
    }

    /**
     * Every guest helper sends the user to login; the adapter routes openLogin to
     * MyPageListener.onLoginRequired.
     */
    private static void onGuestCouponClicked(SettingsItem.SettingsListener listener, View v) {
        listener.openLogin();
    }

    private static void onGuestShopClicked(SettingsItem.SettingsListener listener, View v) {
        listener.openLogin();
    }

    private static void onGuestItemClicked(SettingsItem.SettingsListener listener, View v) {
        listener.openLogin();
    }

    private static void onGuestHistoryClicked(SettingsItem.SettingsListener listener, View v) {
        listener.openLogin();
    }

    private static void onGuestCardClicked(SettingsItem.SettingsListener listener, View v) {
        listener.openLogin();
    }

    /**
     * Runs on every bind, so the registry state is re-read each time a recycled holder shows the
     * row.
     */
    @Override
    void bind(MyPageItem item) {
        if (!(item instanceof SettingsItem)) {
            return;
        }
        SettingsItem.SettingsListener listener = ((SettingsItem) item).getListener();
        // Expiry and last check time both come from the registry, and DateUtils.compareDekad
        // compares them.
        Date expiryMonth = BrandRegistry.getInstance().getExpiryDate();
        Date lastCheckDekad = BrandRegistry.getInstance().getLastCheckTime();
        Boolean ready = BrandRegistry.getInstance().getReady();
        // The badge is hidden when the registry is not ready, or when an expiry date exists and
        // compareDekad returns 0 or more. It shows "1" when the registry is ready and either the
        // expiry date is null or compareDekad is negative. Example: ready with no expiry date
        // shows the badge.
        if (!ready || (expiryMonth != null && DateUtils.compareDekad(expiryMonth, lastCheckDekad) >= 0)) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText("1");
        }
        // Both branches set every alpha and listener of the five state-dependent buttons. Because
        // the holder is recycled, a branch that skipped one would keep the previous binding's
        // dimming or click target.
        if (ready) {
            couponButton.setAlpha(1f);
            couponLabel.setAlpha(1f);
            shopButton.setAlpha(1f);
            shopLabel.setAlpha(1f);
            itemViewButton.setAlpha(1f);
            itemViewLabel.setAlpha(1f);
            historyButton.setAlpha(1f);
            historyLabel.setAlpha(1f);
            cardButton.setAlpha(1f);
            cardLabel.setAlpha(1f);
            couponButton.setOnClickListener(v -> onOnlineClicked(listener, v));
            shopButton.setOnClickListener(v -> onShopClicked(listener, v));
            itemViewButton.setOnClickListener(v -> onItemViewClicked(listener, v));
            historyButton.setOnClickListener(v -> openInquiry(listener, v));
            cardButton.setOnClickListener(v -> openSettings(listener, v));
        } else {
            // Half opacity marks the buttons as unavailable, but they stay clickable and lead to
            // login instead.
            couponButton.setAlpha(0.5f);
            couponLabel.setAlpha(0.5f);
            shopButton.setAlpha(0.5f);
            shopLabel.setAlpha(0.5f);
            itemViewButton.setAlpha(0.5f);
            itemViewLabel.setAlpha(0.5f);
            historyButton.setAlpha(0.5f);
            historyLabel.setAlpha(0.5f);
            cardButton.setAlpha(0.5f);
            cardLabel.setAlpha(0.5f);
            couponButton.setOnClickListener(v -> onGuestCouponClicked(listener, v));
            shopButton.setOnClickListener(v -> onGuestShopClicked(listener, v));
            itemViewButton.setOnClickListener(v -> onGuestItemClicked(listener, v));
            historyButton.setOnClickListener(v -> onGuestHistoryClicked(listener, v));
            cardButton.setOnClickListener(v -> onGuestCardClicked(listener, v));
        }
        // These six buttons get the same handlers whether or not the registry is ready.
        questionButton.setOnClickListener(v -> openCoupons(listener, v));
        inquiryButton.setOnClickListener(v -> openFaq(listener, v));
        faqButton.setOnClickListener(v -> openMessages(listener, v));
        contactButton.setOnClickListener(v -> openHistory(listener, v));
        logoutButton.setOnClickListener(v -> openOrders(listener, v));
        messageButton.setOnClickListener(v -> openCard(listener, v));
    }
}
