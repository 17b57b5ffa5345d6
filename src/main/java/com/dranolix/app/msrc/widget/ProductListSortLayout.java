/*
 * Shows a panel of nine checkable sort items, lets the user pick one radio-style, and reports the
 * pick through SortListener only when the apply button is tapped. Each item's tag holds the string
 * of one SortOption, and that tag links views and enum values in both directions: onOptionClick
 * turns a tapped tag into selectedSort, and show turns selectedSort back into checked states. show
 * has to run first to seed selectedSort with a default. hideWithAnimation is reached from the
 * close button and the background, and it dismisses the panel without reporting anything.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class ProductListSortLayout extends ConstraintLayout {

    private View closeView;
    private View inflatedView;
    private ConstraintLayout sortPanel;
    private CheckableConstraintLayout firstSortItem, secondSortItem, thirdSortItem, fourthSortItem, fifthSortItem,
            sixthSortItem, seventhSortItem, eighthSortItem, ninthSortItem;
    /**
     * Holds the current pick. It is null until show or an item tap sets it. It is also null when a
     * tapped item's tag matches no option, and apply then reports null.
     */
    private SortOption selectedSort;
    private SortListener listener;

    public interface SortListener {
        void onSortSelected(SortOption sortOption);
    }

    /**
     * Each value string must equal the tag of one sort item for the checked states to line up with
     * the selection.
     */
    public enum SortOption {
        SALES_COUNT_DESC("sales_count_daily_desc"),
        SALES_START_DESC("sell_start_date_desc"),
        RECOMMEND_RANK_DESC("recommend_rank_desc"),
        DISCOUNT_RATE_DESC("discount_rate_desc"),
        SELL_PRICE_DESC("sell_price_desc"),
        SELL_PRICE_ASC("sell_price_asc"),
        REVIEW_HIGH_RATING_DESC("review_high_rating_desc"),
        REVIEW_COUNT_DESC("review_count_desc"),
        FAVORITE_COUNT_WEEKLY_DESC("favorite_count_weekly_desc");

        private final String value;
        SortOption(String value) { this.value = value; }
        public String getValue() { return value; }
        /**
         * Scans the options in order and calls String.equals with the argument, so a null or
         * non-String tag returns null rather than throwing.
         */
        static public SortOption fromValue(Object value) {
            for (SortOption opt : values()) {
                if (opt.value.equals(value)) return opt;
            }
            return null;
        }
        /**
         * Unlike fromValue, this compares using the argument's equals, and it returns false for
         * null.
         */
        boolean matches(Object value) {
            if (value == null) return false;
            return value.equals(this.value);
        }
    }

    public ProductListSortLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both constructors end here, so the child views and their listeners exist as soon as the
     * layout is built.
     */
    public ProductListSortLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        final ProductListSortLayout self = this;
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // inflatedView is this layout and the show and hide animations run on it.
        inflatedView = inflate(context, LayoutRes.productListSort, this);
        // init main components
        closeView = inflatedView.findViewById(ResourceIds.sortClose);
        // Close and background taps both lead to hideWithAnimation(). Neither one reports a selection.
        closeView.setOnClickListener(v -> self.onCloseClick(v));
        ImageView backgroundImage = inflatedView.findViewById(ResourceIds.sortBackground);
        backgroundImage.setOnClickListener(v -> self.onBackgroundClick(v));
        sortPanel = inflatedView.findViewById(ResourceIds.sortPanel);

        // init check components
        firstSortItem = inflatedView.findViewById(ResourceIds.firstSortItem);
        // Each of the nine items needs its tag set in the layout, because a selection is resolved
        // from tags only.
        secondSortItem = inflatedView.findViewById(ResourceIds.secondSortItem);
        thirdSortItem = inflatedView.findViewById(ResourceIds.thirdSortItem);
        fourthSortItem = inflatedView.findViewById(ResourceIds.fourthSortItem);
        fifthSortItem = inflatedView.findViewById(ResourceIds.fifthSortItem);
        sixthSortItem = inflatedView.findViewById(ResourceIds.sixthSortItem);
        seventhSortItem = inflatedView.findViewById(ResourceIds.seventhSortItem);
        eighthSortItem = inflatedView.findViewById(ResourceIds.eighthSortItem);
        ninthSortItem = inflatedView.findViewById(ResourceIds.ninthSortItem);

        // set click listeners
        firstSortItem.setOnClickListener(v -> self.onOptionClick(v));
        // Every item, including the first one above, shares onOptionClick, which tells them apart
        // by view identity and tag.
        secondSortItem.setOnClickListener(v -> self.onOptionClick(v));
        thirdSortItem.setOnClickListener(v -> self.onOptionClick(v));
        fourthSortItem.setOnClickListener(v -> self.onOptionClick(v));
        fifthSortItem.setOnClickListener(v -> self.onOptionClick(v));
        sixthSortItem.setOnClickListener(v -> self.onOptionClick(v));
        seventhSortItem.setOnClickListener(v -> self.onOptionClick(v));
        eighthSortItem.setOnClickListener(v -> self.onOptionClick(v));
        ninthSortItem.setOnClickListener(v -> self.onOptionClick(v));

        // set apply button listener
        TextView applyButton = inflatedView.findViewById(ResourceIds.sortApply);
        applyButton.setOnClickListener(v -> self.onApplyClick(v));
    }

    private void onCloseClick(View v) {
        hideWithAnimation();
    }

    private void onBackgroundClick(View v) {
        hideWithAnimation();
    }

    /**
     * Reports whatever selectedSort holds, which may be null, and leaves the panel visible. With
     * no listener set, the tap does nothing.
     */
    private void onApplyClick(View v) {
        if (listener != null) {
            listener.onSortSelected(selectedSort);
        }
    }

    /**
     * Works like a radio group: each item is compared with the tapped view, so only that item ends
     * up checked. For example, tapping the third item sets the third to true and the other eight
     * to false. The check still moves even if the tag maps to no option.
     */
    private void onOptionClick(View v) {
        // the item's tag holds the sort option's value
        selectedSort = SortOption.fromValue(v.getTag());
        firstSortItem.setChecked(firstSortItem.equals(v));
        secondSortItem.setChecked(secondSortItem.equals(v));
        thirdSortItem.setChecked(thirdSortItem.equals(v));
        fourthSortItem.setChecked(fourthSortItem.equals(v));
        fifthSortItem.setChecked(fifthSortItem.equals(v));
        sixthSortItem.setChecked(sixthSortItem.equals(v));
        seventhSortItem.setChecked(seventhSortItem.equals(v));
        eighthSortItem.setChecked(eighthSortItem.equals(v));
        ninthSortItem.setChecked(ninthSortItem.equals(v));
    }

    /**
     * Does nothing when selectedSort is null. Otherwise an item is checked exactly when its tag
     * equals the selected option's value.
     */
    private void setSortTypeChecked(CheckableConstraintLayout view) {
        if (view == null) return;
        if (selectedSort == null) return;
        final Object tag = view.getTag();
        view.setChecked(selectedSort.matches(tag));
    }

    public void hideWithAnimation() {
        // The animation id comes from AttrIds and is loaded with the inflated view's context.
        Animation outAnimation = AnimationUtils.loadAnimation(inflatedView.getContext(), AttrIds.hideAnimation);
        inflatedView.startAnimation(outAnimation);
        // The layout is set GONE right after the animation starts, and selectedSort is left as it
        // is.
        setVisibility(GONE);
    }

    public void show(SortOption option) {
        // A null argument falls back to RECOMMEND_RANK_DESC. So show(null) checks the item tagged
        // "recommend_rank_desc", and apply would then report that option.
        selectedSort = (option == null) ? SortOption.RECOMMEND_RANK_DESC : option;
        // Every item is resynced from its tag, because checks left from an earlier showing may not
        // match the new option.
        setSortTypeChecked(firstSortItem);
        setSortTypeChecked(secondSortItem);
        setSortTypeChecked(thirdSortItem);
        setSortTypeChecked(fourthSortItem);
        setSortTypeChecked(fifthSortItem);
        setSortTypeChecked(sixthSortItem);
        setSortTypeChecked(seventhSortItem);
        setSortTypeChecked(eighthSortItem);
        setSortTypeChecked(ninthSortItem);
        Animation inAnimation = AnimationUtils.loadAnimation(inflatedView.getContext(), AttrIds.showAnimation);
        inflatedView.startAnimation(inAnimation);
        setVisibility(VISIBLE);
    }

    /**
     * Replaces any earlier listener. Passing null makes apply do nothing.
     */
    public void setListener(SortListener listener) {
        this.listener = listener;
    }
}
