/*
 * A single-choice row of three purchase history tabs. Each tab has its own click handler, and all
 * three route to selectTab, which checks only the chosen tab, sets its label to full opacity and
 * the others to 0.5, and notifies the listener whenever one is set. The enum gives each tab type a
 * fixed label string through getLabel.
 */
package com.dranolix.app.msrc.widget.purchase_history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class PurchaseHistoryTabLayout extends ConstraintLayout {
	private PurchaseHistoryTab onlineTab;
	private PurchaseHistoryTab shopTab;
	private PurchaseHistoryTab itemViewTab;

	private OnTabSelectedListener listener;

	public PurchaseHistoryTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PurchaseHistoryTabLayout(Context context, AttributeSet attrs,
	                                int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		View view = inflate(context, LayoutRes.purchaseHistoryTabLayout, this);

		onlineTab = view.findViewById(ResourceIds.purchaseHistoryTabOnline);
		onlineTab.setTag(PurchaseHistoryTabType.ONLINE);
		// ONLINE starts checked without going through selectTab, so no listener call happens at
		// construction and label alphas stay as the layout sets them.
		onlineTab.setChecked(true);
		onlineTab.setOnClickListener(this::onOnlineClicked);

		shopTab = view.findViewById(ResourceIds.purchaseHistoryTabShop);
		shopTab.setTag(PurchaseHistoryTabType.SHOP);
		shopTab.setOnClickListener(this::onShopClicked);

		itemViewTab = view.findViewById(ResourceIds.purchaseHistoryTabItemView);
		itemViewTab.setTag(PurchaseHistoryTabType.ITEM_VIEW);
		itemViewTab.setOnClickListener(this::onItemViewClicked);
	}

	private void onOnlineClicked(View view) {
		selectTab(PurchaseHistoryTabType.ONLINE);
	}

	private void onShopClicked(View view) {
		selectTab(PurchaseHistoryTabType.SHOP);
	}

	private void onItemViewClicked(View view) {
		selectTab(PurchaseHistoryTabType.ITEM_VIEW);
	}

	/**
	 * tabType must be non-null since equals is called on it. Calling this from code also fires the
	 * listener, and selecting the tab that is already selected notifies again.
	 */
	public void selectTab(PurchaseHistoryTabType tabType) {
		onlineTab.setChecked(tabType.equals(PurchaseHistoryTabType.ONLINE));
		onlineTab.findViewById(ResourceIds.purchaseHistoryTabLabel).setAlpha(
				tabType.equals(PurchaseHistoryTabType.ONLINE) ? 1 : 0.5f);
		shopTab.setChecked(tabType.equals(PurchaseHistoryTabType.SHOP));
		shopTab.findViewById(ResourceIds.purchaseHistoryTabLabel).setAlpha(
				tabType.equals(PurchaseHistoryTabType.SHOP) ? 1 : 0.5f);
		itemViewTab.setChecked(tabType.equals(PurchaseHistoryTabType.ITEM_VIEW));
		itemViewTab.findViewById(ResourceIds.purchaseHistoryTabLabel).setAlpha(
				tabType.equals(PurchaseHistoryTabType.ITEM_VIEW) ? 1 : 0.5f);

		if(listener != null) { listener.onTabSelected(tabType); }
	}

	public enum PurchaseHistoryTabType {
		ONLINE("履歴_オンライン購入"),
		SHOP("履歴_店舗購入"),
		ITEM_VIEW("履歴_アイテム閲覧");

		/**
		 * Fixed per constant at declaration; getLabel hands it to callers.
		 */
		final String label;

		PurchaseHistoryTabType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	public interface OnTabSelectedListener {
		void onTabSelected(PurchaseHistoryTabType tabType);
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications, since selectTab checks for
	 * null.
	 */
	public void setListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}
}
