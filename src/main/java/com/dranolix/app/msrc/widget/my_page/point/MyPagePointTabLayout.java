/*
 * Lays out three MyPagePointTab views (coupon, limited and passport) that act as a single-choice
 * group. Each tab carries its PointTabType as a view tag, and a tap passes that tag to selectTab.
 * selectTab checks one tab, dims the titles of the others and tells the selection listener.
 * setListeners must be called before the "view all" row is tapped, and setCount fills the three
 * values from one ItemDetail.
 */
package com.dranolix.app.msrc.widget.my_page.point;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;

import app.product.ItemDetail;

import app.config.LayoutRes;
import app.config.ResourceIds;

public class MyPagePointTabLayout extends ConstraintLayout {

    /**
     * Each type has a display label; COUPON's label is empty.
     */
    public enum PointTabType {
        COUPON(""),
        LIMITED("公式通販のみ期間限定ポイント"),
        MS_PASSPORT("ポイント");

        final String label;
        PointTabType(String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }

    public interface TabSelectionListener {
        void onTabSelected(PointTabType tabType);
    }

    public interface ViewAllListener {
        void openLogout();
    }

    private MyPagePointTab couponTab;
    private MyPagePointTab limitedTab;
    private MyPagePointTab passportTab;

    private LinearLayout viewAllLayout;

    /**
     * Both listeners are null until setListeners is called.
     */
    private TabSelectionListener tabListener;
    private ViewAllListener viewAllListener;

    public MyPagePointTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPagePointTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        View parent = inflate(context, LayoutRes.myPagePointTabLayout, this);

        couponTab = parent.findViewById(ResourceIds.pointCouponTab);
        // The tag is what onTabViewClick reads to tell which tab was tapped.
        couponTab.setTag(PointTabType.COUPON);
        // Coupon starts checked, but its title alpha is not set here because selectTab is not
        // called during setup.
        couponTab.setChecked(true);
        couponTab.setOnClickListener(tabClickListener);

        limitedTab = parent.findViewById(ResourceIds.pointLimitedTab);
        limitedTab.setTag(PointTabType.LIMITED);
        limitedTab.setOnClickListener(tabClickListener);

        passportTab = parent.findViewById(ResourceIds.pointPassportTab);
        passportTab.setTag(PointTabType.MS_PASSPORT);
        passportTab.setOnClickListener(tabClickListener);

        viewAllLayout = parent.findViewById(ResourceIds.pointViewAll);
        viewAllLayout.setOnClickListener(v -> onViewAllClick(v));
    }

    private void onViewAllClick(View v) {
        // There is no null check, so a tap before setListeners throws.
        viewAllListener.openLogout();
    }

    /**
     * Instance initializers run right after super(...) returns and before the constructor calls
     * initViews, so this listener already exists when the tabs are wired.
     */
    private OnClickListener tabClickListener = v -> onTabViewClick(v);
    private void onTabViewClick(View v) {
        Object viewTagObject = v.getTag();
        // A view without a PointTabType tag is ignored.
        if (!(viewTagObject instanceof PointTabType)) {
            return;
        }

        PointTabType tabTag = (PointTabType)viewTagObject;
        selectTab(tabTag);
    }

    /**
     * Exactly one tab ends up checked with its title at full opacity, and the other two titles
     * drop to 0.5. Choosing the tab that is already selected still runs all of this and notifies
     * the listener again.
     */
    public void selectTab(PointTabType tabType) {
        couponTab.setChecked(tabType.equals(PointTabType.COUPON));
        couponTab.findViewById(ResourceIds.pointTabTitle).setAlpha(tabType.equals(PointTabType.COUPON) ? 1.0f : 0.5f);

        limitedTab.setChecked(tabType.equals(PointTabType.LIMITED));
        limitedTab.findViewById(ResourceIds.pointTabTitle).setAlpha(tabType.equals(PointTabType.LIMITED) ? 1.0f : 0.5f);

        passportTab.setChecked(tabType.equals(PointTabType.MS_PASSPORT));
        passportTab.findViewById(ResourceIds.pointTabTitle).setAlpha(tabType.equals(PointTabType.MS_PASSPORT) ? 1.0f : 0.5f);

        // A selection made before setListeners updates the views without a notification.
        if (tabListener != null) {
            tabListener.onTabSelected(tabType);
        }
    }

    public void setListeners(
            TabSelectionListener tabListener,
            ViewAllListener viewAllListener
    ) {
        this.tabListener = tabListener;
        this.viewAllListener = viewAllListener;
    }

    /**
     * The tab is read back from the checked states, with limited taking precedence over passport.
     * If neither is checked, the result is COUPON, even when coupon is not checked either.
     */
    public PointTabType getSelectedTab() {
        if (limitedTab.isChecked()) {
            return PointTabType.LIMITED;
        } else if (passportTab.isChecked()) {
            return PointTabType.MS_PASSPORT;
        } else {
            return PointTabType.COUPON;
        }
    }

    /**
     * Coupon shows how many entries there are, limited shows getCount and passport shows getTotal,
     * each written as its decimal string.
     */
    public void setCount(ItemDetail itemDetail) {
        TextView couponPointText = couponTab.findViewById(ResourceIds.pointTabValue);
        couponPointText.setText(String.valueOf(itemDetail.getEntries().size()));

        TextView limitedPointText = limitedTab.findViewById(ResourceIds.pointTabValue);
        limitedPointText.setText(String.valueOf(itemDetail.getCount()));

        TextView passportPointText = passportTab.findViewById(ResourceIds.pointTabValue);
        passportPointText.setText(String.valueOf(itemDetail.getTotal()));
    }
}
