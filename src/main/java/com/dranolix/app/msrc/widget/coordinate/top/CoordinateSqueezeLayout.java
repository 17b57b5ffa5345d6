/*
 * A filter sheet that edits a SearchCondition, with one summary row per criterion and one detail
 * panel per criterion. show loads the condition, sets which rows are visible and slides the sheet
 * in. Tapping a row calls a showXxxPanel method, which swaps the row list for that panel. Each
 * panel calls back through one of the listener interfaces this class implements; the callback
 * writes the choice into filter, and resetView then returns to the row list with refreshed
 * summaries. FilterListener is told only when the clear button is tapped, and it receives the
 * current filter.
 */
package com.dranolix.app.msrc.widget.coordinate.top;

import app.common.DateUtils;
import app.config.AttrIds;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.search.SearchCondition;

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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CoordinateSqueezeLayout
        extends ConstraintLayout
        implements CoordinateSqueezeContentBrandLayout.OnBrandSelectedListener,
                   CoordinateSqueezeContentHeightLayout.OnHeightSelectedListener,
                   CoordinateSqueezeContentCategoryLayout.OnCategorySelectedListener,
                   CoordinateSqueezeContentFrameLayout.OnFrameSelectedListener,
                   CoordinateSqueezeContentColorLayout.OnColorSelectedListener,
                   CoordinateSqueezeContentMonthLayout.DateRangeListener {
    public interface FilterListener {
        public void onFilterChanged(SearchCondition filter);
    }
    /**
     * タイトルバー戻るボタン
     */
    ImageView backButton;
    /**
     * タイトルテキスト
     */
    private TextView titleView;
    /**
     * レイアウト読み込みルート
     */
    private View rootView;
    /**
     * 閉じる領域
     */
    private View closeArea;
    /**
     * ブランド行
     */
    private ConstraintLayout brandRow;
    /**
     * 身長行
     */
    private ConstraintLayout heightRow;
    /**
     * カテゴリー行
     */
    private ConstraintLayout categoryRow;
    /**
     * 枠割行
     */
    private ConstraintLayout frameRow;
    /**
     * カラー行
     */
    private ConstraintLayout colorRow;
    /**
     * 月行
     */
    private ConstraintLayout monthRow;
    /**
     * 各タブ表示領域
     */
    private ConstraintLayout tabPanel;
    /**
     * ブランドパネル
     */
    private CoordinateSqueezeContentBrandLayout brandPanel;
    /**
     * 身長パネル
     */
    private CoordinateSqueezeContentHeightLayout heightPanel;
    /**
     * カテゴリーパネル
     */
    private CoordinateSqueezeContentCategoryLayout categoryPanel;
    /**
     * 枠割パネル
     */
    private CoordinateSqueezeContentFrameLayout framePanel;
    /**
     * カラーパネル
     */
    private CoordinateSqueezeContentColorLayout colorPanel;
    /**
     * 月パネル
     */
    private CoordinateSqueezeContentMonthLayout monthPanel;
    /**
     * イベントリスナー
     */
    private FilterListener listener;
    /**
     * 選択中のフィルター条件
     */
    private SearchCondition filter = new SearchCondition();
    /**
     * Brand keys from the caller that limit which brands the brand panel offers; a null or empty
     * list allows every brand.
     */
    private List brandFilter;
    /**
     * Category codes from the caller that limit the category panel. A null list allows all
     * categories. An empty list allows none, because the matching loop never adds anything.
     */
    private List categoryFilter;

    public CoordinateSqueezeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateSqueezeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Every panel callback and the back button end here, so updateSummary always runs before the
     * row list is shown again.
     */
    private void resetView() {
        updateSummary();

        titleView.setText(StringRes.squeeze_title_top);
        backButton.setVisibility(View.GONE);

        tabPanel.setVisibility(View.VISIBLE);
        brandPanel.setVisibility(View.GONE);
        heightPanel.setVisibility(View.GONE);
        categoryPanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        monthPanel.setVisibility(View.GONE);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, LayoutRes.coordinate_squeeze, this);

        closeArea = rootView.findViewById(ResourceIds.squeeze_close_area);
        closeArea.setOnClickListener(v -> {
            onCloseClick(v);
        });
        backButton = rootView.findViewById(ResourceIds.squeeze_back_button);
        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });
        final ImageView cancelButton = rootView.findViewById(ResourceIds.squeeze_cancel_button);
        cancelButton.setOnClickListener(v -> {
            onCancelClick(v);
        });

        titleView = rootView.findViewById(ResourceIds.squeeze_title);

        brandRow = rootView.findViewById(ResourceIds.squeeze_brand_row);
        heightRow = rootView.findViewById(ResourceIds.squeeze_height_row);
        categoryRow = rootView.findViewById(ResourceIds.squeeze_category_row);
        frameRow = rootView.findViewById(ResourceIds.squeeze_frame_row);
        colorRow = rootView.findViewById(ResourceIds.squeeze_color_row);
        monthRow = rootView.findViewById(ResourceIds.squeeze_month_row);

        tabPanel = rootView.findViewById(ResourceIds.squeeze_tab_panel);

        brandPanel = rootView.findViewById(ResourceIds.squeeze_brand_panel);
        brandPanel.setListener(this);

        heightPanel = rootView.findViewById(ResourceIds.squeeze_height_panel);
        heightPanel.setListener(this);

        categoryPanel = rootView.findViewById(ResourceIds.squeeze_category_panel);
        categoryPanel.setListener(this);

        framePanel = rootView.findViewById(ResourceIds.squeeze_frame_panel);
        framePanel.setListener(this);

        colorPanel = rootView.findViewById(ResourceIds.squeeze_color_panel);
        colorPanel.setListener(this);

        monthPanel = rootView.findViewById(ResourceIds.squeeze_month_panel);
        monthPanel.setListener(this);

        brandRow.setOnClickListener(v -> {
            showBrandPanel(v);
        });
        heightRow.setOnClickListener(v -> {
            showHeightPanel(v);
        });
        categoryRow.setOnClickListener(v -> {
            showCategoryPanel(v);
        });
        frameRow.setOnClickListener(v -> {
            showFramePanel(v);
        });
        colorRow.setOnClickListener(v -> {
            showColorPanel(v);
        });
        monthRow.setOnClickListener(v -> {
            showMonthPanel(v);
        });

        final TextView clearButton = rootView.findViewById(ResourceIds.squeeze_clear_button);
        clearButton.setOnClickListener(v -> {
            onClearClick(v);
        });
    }

    private void onCloseClick(View view) {
        hide();
    }
    private void onBackClick(View view) {
        resetView();
    }
    private void onCancelClick(View view) {
        hide();
    }
    /**
     * The filter object is passed as it is, without being copied or changed here.
     */
    private void onClearClick(View v) {
        if (listener != null) {
            listener.onFilterChanged(filter);
        }
    }

    /**
     * Each summary is read straight from filter. A criterion with no value shows the fixed
     * no-selection label, except frame and color, whose label comes from labelOf.
     */
    private void updateSummary() {
        final TextView brandSummary = (TextView)brandRow.findViewById(ResourceIds.squeeze_brand_summary);

        final List brands = filter.getBrands();
        final int brandCount = brands.size();
        String brandTitle;
        if (brandCount > 0) {
            brandTitle = ((CategoryCatalog.MapEntry)brands.get(0))
                    .value;

            // 2つ目以降は他Nブランドで表示
            if (brandCount != 1) {
                // The first brand's name is followed by the number of remaining brands. For
                // example, three brands show the first name plus a count of 2.
                brandTitle = String.format(Locale.US, "%s  他%dブランド", brandTitle, brandCount - 1);
            }
        } else {
            brandTitle = "指定なし";
        }
        brandSummary.setText(brandTitle);

        final Integer fromHeight = filter.getFromHeight();
        final Integer toHeight = filter.getToHeight();
        final TextView heightSummary = (TextView)heightRow.findViewById(ResourceIds.squeeze_height_summary);

        // Height shows as a range only when both ends are set. For example, 150 and 170 become
        // "150cm 〜 170cm"; if either end is missing, the no-selection label is shown.
        if (fromHeight != null && toHeight != null) {
            String text = String.format(Locale.US, "%dcm 〜 %dcm", fromHeight, toHeight);
            heightSummary.setText(text);
        } else {
            heightSummary.setText("指定なし");
        }

        final CategoryCatalog.Category category = filter.getCategory();
        final TextView categorySummary = (TextView)categoryRow.findViewById(ResourceIds.squeeze_category_summary);
        if (category == null) {
            categorySummary.setText("指定なし");
        } else {
            categorySummary.setText(category.name);
        }

        final String frame = filter.getFrame();
        final TextView frameSummary = (TextView)frameRow.findViewById(ResourceIds.squeeze_frame_summary);
        frameSummary.setText(SearchCondition.TextureOption.labelOf(frame));

        final String color = filter.getColor();
        final TextView colorSummary = (TextView)colorRow.findViewById(ResourceIds.squeeze_color_summary);
        colorSummary.setText(SearchCondition.SeasonOption.labelOf(color));

        // Only the start of the date range is shown, formatted as year and month, which matches
        // the month rows offered by the month panel.
        final Date date = filter.getFromDate();
        final TextView dateSummary = (TextView)monthRow.findViewById(ResourceIds.squeeze_month_summary);
        if (date != null) {
            dateSummary.setText(DateUtils.formatDate(date, "yyyy.MM"));
        } else {
            dateSummary.setText("指定なし");
        }
    }

    /**
     * The brand list is rebuilt from the catalog each time the panel opens, so it reflects the
     * brandFilter passed to the most recent show call.
     */
    private void showBrandPanel(View v) {
        final List mapEntries = CategoryCatalog.getInstance()
                .getMapEntries();
        final List brandList = new ArrayList();

        // キー・名前・詳細が空のもの、ブランドフィルターに含まれないブランドを除外
        for (Object bi : mapEntries) {
            final CategoryCatalog.MapEntry b = (CategoryCatalog.MapEntry) bi;

            if (b.key == null || b.key.isEmpty()) {
                continue;
            }
            if (b.value == null || b.value.isEmpty()) {
                continue;
            }
            if (b.mappedKey == null || b.mappedKey.isEmpty()) {
                continue;
            }
            // The empty statements let an entry through; only an entry whose key is missing from a
            // non-empty brandFilter reaches the continue.
            if (brandFilter == null || brandFilter.isEmpty()) {
                ;
            } else if (brandFilter.contains(b.key)) {
                ;
            } else {
                continue;
            }
            brandList.add(b);
        }

        brandPanel.setBrandList(brandList);

        titleView.setText(StringRes.squeeze_title_brand);
        backButton.setVisibility(View.VISIBLE);

        tabPanel.setVisibility(View.INVISIBLE);
        brandPanel.setVisibility(View.VISIBLE);
    }
    private void showCategoryPanel(View v) {
        final List categories = CategoryCatalog.getInstance()
                .getCategories();
        final List categoryList = new ArrayList();
        for (Object ci : categories) {
            final CategoryCatalog.Category c = (CategoryCatalog.Category) ci;
            if (this.categoryFilter == null) {
                categoryList.add(c);
                continue;
            }
            // A category is kept when the first character of any filter code equals its id. For
            // example, a code "A12" keeps the category whose id is "A". The break stops one
            // category from being added twice.
            for (Object fi : categoryFilter) {
                final String s = (String) fi;
                if (s.substring(0, 1).equals(c.id)) {
                    categoryList.add(c);
                    break;
                }
            }
        }

        categoryPanel.setCategoryList(categoryList);
        titleView.setText(StringRes.squeeze_title_category);
        backButton.setVisibility(View.VISIBLE);

        tabPanel.setVisibility(View.INVISIBLE);
        categoryPanel.setVisibility(View.VISIBLE);
    }
    /**
     * Color, frame, height and month panels keep their own contents, so opening them only swaps
     * the title, back button and visibility.
     */
    private void showColorPanel(View v) {
        titleView.setText(StringRes.squeeze_title_color);
        backButton.setVisibility(View.VISIBLE);

        tabPanel.setVisibility(View.INVISIBLE);
        colorPanel.setVisibility(View.VISIBLE);
    }
    private void showFramePanel(View v) {
        titleView.setText(StringRes.squeeze_title_frame);
        backButton.setVisibility(View.VISIBLE);

        tabPanel.setVisibility(View.INVISIBLE);
        framePanel.setVisibility(View.VISIBLE);
    }
    private void showHeightPanel(View v) {
        titleView.setText(StringRes.squeeze_title_height);
        backButton.setVisibility(View.VISIBLE);

        tabPanel.setVisibility(View.INVISIBLE);
        heightPanel.setVisibility(View.VISIBLE);
    }
    private void showMonthPanel(View v) {
        titleView.setText(StringRes.squeeze_title_month);
        backButton.setVisibility(View.VISIBLE);

        tabPanel.setVisibility(View.INVISIBLE);
        monthPanel.setVisibility(View.VISIBLE);
    }
    /**
     * The slide-out animation starts, but visibility is set to GONE straight afterwards. resetView
     * then returns the sheet to its row list, ready for the next show call.
     */
    public void hide() {
        final Animation anim = AnimationUtils.loadAnimation(rootView.getContext(), AttrIds.squeeze_out);
        rootView.startAnimation(anim);

        setVisibility(GONE);

        resetView();
    }

    @Override
    public void onCategorySelected(CategoryCatalog.Category category) {
        if (category != null) {
            filter.setCategory(category.id);
        } else {
            filter.setCategory(null);
        }

        resetView();
    }

    @Override
    public void onBrandSelected(CategoryCatalog.MapEntry brand) {
        // Brands are cleared first, so a selection replaces the previous one rather than adding to
        // it; a null brand leaves no brand selected.
        filter.clearBrands();

        if (brand != null) {
            filter.addBrand(brand.key);
        }

        resetView();
    }

    @Override
    public void onFrameSelected(String frame) {
        filter.setFrame(frame);

        resetView();
    }

    @Override
    public void onRangeSelected(Date from, Date to) {
        // The start and end are stored only as a pair; if either is null, both are cleared, which
        // is how the month panel's no-selection row removes the range.
        if (from != null && to != null) {
            filter.setFromDate(from);
            filter.setToDate(to);
        } else {
            filter.setFromDate(null);
            filter.setToDate(null);
        }

        resetView();
    }

    /**
     * Only the coordinate tab offers category, frame, color and month; on any other tab those four
     * rows are hidden, and the brand and height rows are left as they are.
     */
    public void show(CoordinateTopHeaderTabLayout.Tab tab, SearchCondition filterCond, List brandFilter, List categoryFilter) {
        if (tab == CoordinateTopHeaderTabLayout.Tab.COORDINATE) {
            categoryRow.setVisibility(View.VISIBLE);
            frameRow.setVisibility(View.VISIBLE);
            colorRow.setVisibility(View.VISIBLE);
            monthRow.setVisibility(View.VISIBLE);
        } else {
            categoryRow.setVisibility(View.GONE);
            frameRow.setVisibility(View.GONE);
            colorRow.setVisibility(View.GONE);
            monthRow.setVisibility(View.GONE);
        }
        
        if (filterCond == null) {
            this.filter = new SearchCondition();
        } else {
            // The caller's object itself is kept, so every later selection changes it in place,
            // and the clear callback reports that same object.
            this.filter = filterCond;
        }
        this.brandFilter = brandFilter;
        this.categoryFilter = categoryFilter;

        updateSummary();

        final Animation anim = AnimationUtils.loadAnimation(rootView.getContext(), AttrIds.squeeze_in);
        rootView.startAnimation(anim);

        setVisibility(VISIBLE);
    }

    @Override
    public void onHeightSelected(Integer fromHeight, Integer toHeight) {
        // As with dates, heights are stored only when both are given; otherwise both bounds are
        // cleared.
        if (fromHeight != null && toHeight != null) {
            filter.setFromHeight(fromHeight);
            filter.setToHeight(toHeight);
        } else {
            filter.setFromHeight(null);
            filter.setToHeight(null);
        }

        resetView();
    }

    @Override
    public void onColorSelected(String color) {
        filter.setColor(color);

        resetView();
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }
}
