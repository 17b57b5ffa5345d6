/*
 * A slide-up filter sheet for a product list: a main panel shows one row per criterion (brand,
 * category, sub-category, price, discount, color), and tapping a row swaps in that criterion's
 * picker panel with a back button. Each picker reports through a listener callback that writes
 * straight into the ViewState given to setFilter and then, except for live price changes, calls
 * resetView to return to the main panel with refreshed labels. setFilter must run before any other
 * interaction, because every handler reads filter, selectedBrandIds or selectedCategoryCodes.
 * Apply hands the same edited ViewState to the SqueezeListener, while the overlay and dismiss
 * button hide and reset the sheet.
 */
package com.dranolix.app.msrc.widget;

import app.image.ViewState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dranolix.app.msrc.CategoryCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import res.R;

public class ProductListSqueezeLayout extends ConstraintLayout implements ProductListSqueezeBrandLayout.BrandListener,
ProductListSqueezeCategoryLayout.CategoryListener, ProductListSqueezeSubCategoryLayout.SubCategoryListener,
ProductListSqueezePriceLayout.PriceListener {
    private SqueezeListener listener;
    /**
     * Filter state owned by the caller; every picker callback edits its fields in place and
     * onApply passes this same object on, so hiding the sheet does not undo any edit.
     */
    private ViewState filter;
    /**
     * Brand keys offered in the brand picker; catalog entries whose key is in this list are shown.
     */
    private List selectedBrandIds;
    /**
     * Codes whose first character decides which top-level categories the category picker lists.
     */
    private List selectedCategoryCodes;

    /**
     * Receives the edited filter when Apply is tapped.
     */
    public interface SqueezeListener {
        void onApply(ViewState filter);
    }

    /**
     * Set from inflate with this layout as root, so it refers to this layout itself, and
     * animations started on it move the whole sheet.
     */
    private View rootView;
    private View overlayView;
    /**
     * Main-panel rows; each opens its picker and holds the text view that updateLabels fills.
     */
    private ConstraintLayout brandRow, categoryRow, subCategoryRow, priceRow, discountRow, colorRow;
    ImageView backButton;
    private TextView titleView;
    private ConstraintLayout contentPanel;
    private ProductListSqueezeBrandLayout brandLayout;
    private ProductListSqueezeCategoryLayout categoryLayout;
    private ProductListSqueezeSubCategoryLayout subCategoryLayout;
    private ProductListSqueezePriceLayout priceLayout;
    private ProductListSqueezeDiscountLayout discountLayout;
    private ProductListSqueezeColorLayout colorLayout;

    public ProductListSqueezeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListSqueezeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Returns to the main panel: refreshes every row label from filter, restores the title, hides
     * the back button and all six picker panels. Because updateLabels reads filter, setFilter must
     * have run first.
     */
    private void resetView() {
        updateLabels();
        titleView.setText(R.string.squeeze_title);
        backButton.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        brandLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
        subCategoryLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
    }

    private void initViews(Context context) {
        rootView = inflate(context, R.layout.product_list_squeeze_layout, this);
        overlayView = rootView.findViewById(R.id.squeeze_overlay);
        overlayView.setOnClickListener(v -> {onOverlayClick(v);});
        backButton = rootView.findViewById(R.id.squeeze_back_button);
        backButton.setOnClickListener(v -> {onBackClick(v);});
        final ImageView dismissButton = rootView.findViewById(R.id.squeeze_dismiss_button);
        dismissButton.setOnClickListener(v -> {onDismissClick(v);});
        titleView = rootView.findViewById(R.id.squeeze_title_text);
        brandRow = rootView.findViewById(R.id.squeeze_brand_row);
        categoryRow = rootView.findViewById(R.id.squeeze_category_row);
        subCategoryRow = rootView.findViewById(R.id.squeeze_sub_category_row);
        priceRow = rootView.findViewById(R.id.squeeze_price_row);
        discountRow = rootView.findViewById(R.id.squeeze_discount_row);
        colorRow = rootView.findViewById(R.id.squeeze_color_row);
        contentPanel = rootView.findViewById(R.id.squeeze_content_panel);
        brandLayout = rootView.findViewById(R.id.squeeze_brand_layout);
        brandLayout.setListener(this);
        categoryLayout = rootView.findViewById(R.id.squeeze_category_layout);
        categoryLayout.setListener(this);
        subCategoryLayout = rootView.findViewById(R.id.squeeze_sub_category_layout);
        subCategoryLayout.setListener(this);
        priceLayout = rootView.findViewById(R.id.squeeze_price_layout);
        priceLayout.setListener(this);
        discountLayout = rootView.findViewById(R.id.squeeze_discount_layout);
        discountLayout.setListener(discount -> {onDiscountSelected(discount);});
        colorLayout = rootView.findViewById(R.id.squeeze_color_layout);
        colorLayout.setListener(color -> {onColorSelected(color);});
        brandRow.setOnClickListener(v -> {onBrandRowClick(v);});
        categoryRow.setOnClickListener(v -> {onCategoryRowClick(v);});
        subCategoryRow.setOnClickListener(v -> {onSubCategoryRowClick(v);});
        priceRow.setOnClickListener(v -> {onPriceRowClick(v);});
        discountRow.setOnClickListener(v -> {onDiscountRowClick(v);});
        colorRow.setOnClickListener(v -> {onColorRowClick(v);});

        TextView applyButton = rootView.findViewById(R.id.squeeze_apply_button);
        applyButton.setOnClickListener(v -> {onApplyClick(v);});
    }

    private void onOverlayClick(View view) {
        hideWithAnimation();
    }

    private void onBackClick(View view) {
        resetView();
    }

    private void onDismissClick(View view) {
        hideWithAnimation();
    }

    /**
     * Passes the edited filter without hiding or resetting the sheet; with no listener set the tap
     * does nothing.
     */
    private void onApplyClick(View view) {
        if (listener != null) {
            listener.onApply(filter);
        }
    }

    /**
     * The color picker gives one entry or null, so items ends up holding a single background code,
     * or none when the choice is cleared.
     */
    private void onColorSelected(CategoryCatalog.ColorEntry color) {
        filter.items.clear();
        if (color != null) {
            filter.items.add(color.backgroundCode);
        }
        resetView();
    }

    private void onDiscountSelected(Integer discount) {
        // count holds the minimum discount percent; null clears it so the row shows the
        // not-specified label.
        filter.count = discount;
        resetView();
    }

    private void updateLabels() {
        // Not-specified label used for every empty criterion.
        String stringNA = "指定なし";
        TextView textBrand = brandRow.findViewById(R.id.squeeze_brand_text);
        if (filter.model == null) {
            textBrand.setText(stringNA);
        } else {
            textBrand.setText(filter.model.value);
        }
        TextView textCategory = categoryRow.findViewById(R.id.squeeze_category_text);
        if (filter.top == null) {
            textCategory.setText(stringNA);
        } else {
            textCategory.setText(filter.top.name);
        }
        TextView textSubCategory = subCategoryRow.findViewById(R.id.squeeze_sub_category_text);
        // The sub-category row is disabled and drawn at half alpha until a top category exists,
        // since its choices come from filter.top.children.
        if (filter.top == null) {
            subCategoryRow.setEnabled(false);
            textSubCategory.setText("");
            subCategoryRow.setAlpha(0.5f);
        } else {
            subCategoryRow.setEnabled(true);
            subCategoryRow.setAlpha(1.0f);
            if (filter.bottom == null) {
                textSubCategory.setText(stringNA);
            } else {
                textSubCategory.setText(filter.bottom.name);
            }
        }
        TextView textPrice = priceRow.findViewById(R.id.squeeze_price_text);
        // Both ends set gives e.g. start 3000 and end 10000 as "¥3,000 ～ ¥10,000"; one end alone
        // gives an open range; Locale.US fixes the comma grouping.
        if (filter.start != null && filter.end != null) {
            textPrice.setText(String.format(Locale.US, "¥%,d ～ ¥%,d", filter.start, filter.end));
        } else if (filter.start != null) {
            textPrice.setText(String.format(Locale.US, "¥%,d ～", filter.start));
        } else if (filter.end != null) {
            textPrice.setText(String.format(Locale.US, "～ ¥%,d", filter.end));
        } else {
            textPrice.setText(stringNA);
        }
        TextView textDiscount = discountRow.findViewById(R.id.squeeze_discount_text);
        if (filter.count == null) {
            textDiscount.setText(stringNA);
        } else {
            // A count of 30 shows "30%OFF～"; the doubled percent sign writes one literal percent
            // sign.
            textDiscount.setText(String.format(Locale.US, "%d%%OFF～", filter.count));
        }
        TextView textColor = colorRow.findViewById(R.id.squeeze_color_text);
        // items holds background codes; the first is looked up for its display name and any others
        // are shown as a count, e.g. three codes give the first name followed by "他2件".
        if (filter.items.isEmpty()) {
            textColor.setText(stringNA);
        } else if (filter.items.size() == 1) {
            CategoryCatalog.ColorEntry color = CategoryCatalog.getInstance().findColorByVcbg((String) filter.items.get(0));
            textColor.setText(color.name);
        } else {
            CategoryCatalog.ColorEntry color = CategoryCatalog.getInstance().findColorByVcbg((String) filter.items.get(0));
            textColor.setText(String.format(Locale.US, "%s 他%d件", color.name, filter.items.size() - 1));
        }
    }

    private void onBrandRowClick(View view) {
        // Narrows the full catalog brand list to the allowed keys, keeping catalog order rather
        // than the order of selectedBrandIds; a key listed twice still yields one row.
        List entries = CategoryCatalog.getInstance().getMapEntries();
        List<CategoryCatalog.MapEntry> selectedEntries = new ArrayList<>();
        for (CategoryCatalog.MapEntry entry : (List<CategoryCatalog.MapEntry>)entries) {
            if (selectedBrandIds.contains(entry.key)) {
                selectedEntries.add(entry);
            }
        }
        brandLayout.setBrandList(selectedEntries);
        titleView.setText(R.string.squeeze_brand_title);
        backButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the main panel's space while the picker shows; the back
        // button calls resetView to return.
        contentPanel.setVisibility(View.INVISIBLE);
        brandLayout.setVisibility(View.VISIBLE);
    }

    private void onCategoryRowClick(View view) {
        List<CategoryCatalog.Category> selectedCategories = new ArrayList<>();
        for(CategoryCatalog.Category category : (ArrayList<CategoryCatalog.Category>) CategoryCatalog.getInstance().getCategories()) {
            // a category is listed when one of the codes starts with its code
            for(String catCode : (List<String>)selectedCategoryCodes) {
                // Only the first character of each code is compared, so e.g. code "A12" lists the
                // category with id "A"; the break stops a category being added twice when several
                // codes share that character.
                if (catCode.substring(0, 1).equals(category.id)) {
                    selectedCategories.add(category);
                    break;
                }
            }
        }
        categoryLayout.setCategoryList(selectedCategories);
        titleView.setText(R.string.squeeze_category_title);
        backButton.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.INVISIBLE);
        categoryLayout.setVisibility(View.VISIBLE);
    }

    private void onColorRowClick(View view) {
        titleView.setText(R.string.squeeze_color_title);
        backButton.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.INVISIBLE);
        colorLayout.setVisibility(View.VISIBLE);
    }

    private void onDiscountRowClick(View view) {
        titleView.setText(R.string.squeeze_discount_title);
        backButton.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.INVISIBLE);
        discountLayout.setVisibility(View.VISIBLE);
    }

    private void onPriceRowClick(View view) {
        // Seeds the slider from the current filter; null bounds become the slider's full 0 to
        // 61000 range.
        priceLayout.setPriceRange(filter.start, filter.end);
        titleView.setText(R.string.squeeze_price_title);
        backButton.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.INVISIBLE);
        priceLayout.setVisibility(View.VISIBLE);
    }

    private void onSubCategoryRowClick(View view) {
        // Matches the disabled state updateLabels sets when no top category exists; the choices
        // offered are that top category's children.
        if (filter.top == null) {
            return;
        }
        subCategoryLayout.setCategoryList(filter.top.children);
        titleView.setText(R.string.squeeze_sub_category_title);
        backButton.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.INVISIBLE);
        subCategoryLayout.setVisibility(View.VISIBLE);
    }

    public void hideWithAnimation() {
        // The hide animation starts on the sheet and visibility is set to GONE at once; resetView
        // then leaves the main panel showing for the next setFilter.
        Animation slideDown = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.squeeze_hide);
        rootView.startAnimation(slideDown);
        setVisibility(View.GONE);
        resetView();
    }

    @Override
    public void onCategorySelected(CategoryCatalog.Category category) {
        // null clears both levels; a different top category clears the sub-category, which
        // belonged to the old parent; choosing the current top category again keeps bottom.
        if (category == null) {
            filter.top = null;
            filter.bottom = null;
        } else if (filter.top == null || !category.id.equals(filter.top.id)) {
            filter.top = category;
            filter.bottom = null;
        }
        resetView();
    }

    @Override
    public void onBrandSelected(CategoryCatalog.MapEntry brand) {
        // model is only replaced when the key differs, so choosing the same brand again keeps the
        // existing entry object.
        if (brand == null) {
            filter.model = null;
        } else if (filter.model == null || !brand.key.equals(filter.model.key)) {
            filter.model = brand;
        }
        resetView();
    }

    /**
     * Called each time the sheet opens: stores the references without copying, fills the row
     * labels, then slides the sheet in and makes it visible.
     */
    public void setFilter(ViewState filter, List selectedBrandIds, List selectedCategoryCodes) {
        this.filter = filter;
        this.selectedBrandIds = selectedBrandIds;
        this.selectedCategoryCodes = selectedCategoryCodes;
        updateLabels();
        Animation slideUp = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.squeeze_show);
        rootView.startAnimation(slideUp);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubCategorySelected(CategoryCatalog.Category subCategory) {
        // The picker's first row passes null, which clears the sub-category.
        filter.bottom = subCategory;
        resetView();
    }

    @Override
    public void onPriceReset() {
        filter.start = null;
        filter.end = null;
        resetView();
    }

    @Override
    public void onPriceChanged(Integer minPrice, Integer maxPrice) {
        filter.start = minPrice;
        filter.end = maxPrice;
    }

    public void setListener(SqueezeListener listener) {
        this.listener = listener;
    }
}
