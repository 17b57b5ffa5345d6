/*
 * Shows the color and size attributes of a product selection and lists its variations. The data is
 * a ProductSelection passed as the serialized "args" extra. onCreate shows either the scroll
 * content or the empty layout, depending on whether the selection has items. populateOrderHistory
 * builds a table in code: one name column with a row per grouped entry, plus one column per
 * attribute name. It also wires an expand button that animates the detail panel's height and
 * rotates an arrow, and fills a RecyclerView. Tapping a listed product finishes with "product_id"
 * added to the result intent. Back finishes through the back button's listener.
 */
package com.dranolix.app.msrc;

import app.common.DisplayUtil;
import app.common.HeightAnimation;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.product.ProductSelection;
import app.product.ProductVariant;
import app.product.ProductVariation;

import productlist.ProductItemAdapter;
import productlist.ProductItemMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.AttrIds;
import app.config.DimenIds;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringIds;

/**
 * 注文カラーサイズ一覧画面.
 */
public class ProductDetailOrderHistoryActivity extends BaseActivity {
    /** 戻るボタン. */
    private ConstraintLayout backButton;
    /** 明細パネル. */
    private ConstraintLayout detailPanel;
    /** 展開矢印. */
    private ImageView expandArrow;
    /** 明細エリア非表示アニメーションリスナー. */
    private final Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Visibility changes only at the end of the animation, so the panel is seen shrinking
            // before it disappears.
            detailPanel.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * 詳細情報を非表示にするアニメーションを行う.
     */
    private void animatePanelHide() {
        int height = detailPanel.getHeight();
        // Starts from the current height. Example: a 200 px panel passes -199 and 200.
        HeightAnimation heightAnimation = new HeightAnimation(detailPanel, -height + 1, height);
        heightAnimation.setDuration(300L);
        heightAnimation.setAnimationListener(hideAnimationListener);
        detailPanel.startAnimation(heightAnimation);
    }

    /**
     * 詳細情報を表示するアニメーションを行う.
     * @param height 高さ.
     */
    private void animatePanelShow(int height) {
        // Made visible before the animation starts, so the growth can be seen. height is the
        // remembered full height and height2 the current height. Example: 200 and 1 give an offset
        // of 199.
        detailPanel.setVisibility(View.VISIBLE);
        int height2 = detailPanel.getHeight();
        HeightAnimation heightAnimation = new HeightAnimation(detailPanel, height - height2, height2);
        heightAnimation.setDuration(300L);
        detailPanel.startAnimation(heightAnimation);
    }

    /**
     * 終了する.
     * @param intent インテント.
     * @param view ビュー.
     */
    private void finishWithResult(final Intent intent, View view) {
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(AttrIds.closeEnter, AttrIds.closeExit);
    }

    /**
     * 商品IDをつけて次の画面に遷移.
     * @param intent インテント.
     * @param productID 商品ID.
     */
    private void finishWithProductId(final Intent intent, String productID) {
        // Adds the tapped product's ID to the launching intent and returns it, so the caller gets
        // the ID along with its own extras.
        intent.putExtra("product_id", productID);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(AttrIds.closeEnter, AttrIds.closeExit);
    }

    /**
     * 画面内の情報を取得して反映.
     * @param intent インテント.
     * @param productSelection 注文履歴の情報.
     */
    private void populateOrderHistory(final Intent intent, ProductSelection productSelection) {
        Map<String, Map<String, String>> groupedAttributes = productSelection.getGroupedAttributes();
        Set<String> firstItemAttributeNames = productSelection.getFirstItemAttributeNames();
        String firstItemName = productSelection.getFirstItemName();
        LinearLayout background = findViewById(ResourceIds.orderHistoryNameColumn);
        ViewGroup valueContainer = (LinearLayout) findViewById(ResourceIds.orderHistoryValueColumns);
        TextView firstItemNameText = findViewById(ResourceIds.orderHistoryItemName);
        // The table is built only when both the grouped attributes and the first item's attribute
        // names are present. Otherwise only the item name, expand button and list are set up.
        if (groupedAttributes != null && !groupedAttributes.isEmpty() && firstItemAttributeNames != null && !firstItemAttributeNames.isEmpty()) {
            int size = firstItemAttributeNames.size();
            Resources resources = getResources();
            float itemMinTextSize = resources.getDimension(DimenIds.orderHistoryLabelTextSize);
            float valueTextSize = resources.getDimension(DimenIds.orderHistoryValueTextSize);
            int itemHeight = (int) DisplayUtil.dpToPx(40.0f, this);
            int itemPadding = (int) DisplayUtil.dpToPx(4.0f, this);
            Point screenSize = DisplayUtil.getScreenSize(this);
            // Column space is the screen width minus 124 dp. Example: a 1080 px screen at density
            // 3 leaves 1080 - 372 = 708 px. That gives 354 px per column, or the full 708 px when
            // there is a single attribute.
            int width = screenSize.x - ((int) DisplayUtil.dpToPx(124.0f, this));
            int weightSum = 2;
            if (size == 1) {
                weightSum = 1;
            }
            int columnWidth = width / weightSum;
            // -1 is MATCH_PARENT, so rows fill the column width at a fixed 40 dp height. Columns
            // use the computed width and match the parent height.
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(-1, itemHeight);
            LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(columnWidth, -1);

            // 1列目(名称)作製
            for (String attributeName : groupedAttributes.keySet()) {
                TextView itemNameTextView = new TextView(this);
                itemNameTextView.setText(attributeName);
                itemNameTextView.setLayoutParams(itemLayoutParams);
                // Pixels, matching getDimension, which returns pixels.
                itemNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemMinTextSize);
                itemNameTextView.setTextColor(Color.BLACK);
                itemNameTextView.setGravity(Gravity.CENTER);
                background.addView(itemNameTextView);
            }

            // 2列目(値)作成
            for (String attributeName : firstItemAttributeNames) {
                String attributeLabel = ProductVariant.labelFor(attributeName);
                LinearLayout container = new LinearLayout(this);
                container.setLayoutParams(columnLayoutParams);
                container.setOrientation(LinearLayout.VERTICAL);
                // Dividers appear only between children, not above the header or below the last
                // value.
                container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                container.setDividerDrawable(getDrawable(IdRes.orderHistoryDivider));
                TextView attributeLabelText = new TextView(this);
                attributeLabelText.setText(attributeLabel);
                attributeLabelText.setLayoutParams(itemLayoutParams);
                attributeLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemMinTextSize);
                attributeLabelText.setTextColor(Color.BLACK);
                attributeLabelText.setGravity(Gravity.CENTER);
                attributeLabelText.setBackgroundResource(StringIds.orderHistoryLabelBackground);
                container.addView(attributeLabelText);
                // Walks values() of the same map that the name column walked with keySet().
                // Standard maps iterate both views in the same order, so each value lines up with
                // its name row.
                for (Map<String, String> item : groupedAttributes.values()) {
                    // An entry without this attribute gives null, and TextView shows that as an
                    // empty cell.
                    String attributeValue = item.get(attributeName);
                    TextView attributeValText = new TextView(this);
                    attributeValText.setText(attributeValue);
                    attributeValText.setLayoutParams(itemLayoutParams);
                    attributeValText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
                    attributeValText.setTextColor(Color.BLACK);
                    attributeValText.setGravity(Gravity.CENTER);
                    attributeValText.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    container.addView(attributeValText);
                }
                valueContainer.addView(container);
            }
        }
        firstItemNameText.setText(firstItemName);
        ConstraintLayout expandAreaButton = findViewById(ResourceIds.orderHistoryExpandButton);
        expandArrow = (ImageView) findViewById(ResourceIds.orderHistoryExpandArrow);
        detailPanel = (ConstraintLayout) findViewById(ResourceIds.orderHistoryDetailPanel);
        RecyclerView productListView = findViewById(ResourceIds.orderHistoryProductList);
        List<ProductVariation> items = productSelection.getItems();
        // onCreate calls this only when items is non-empty, so from there the else branch runs.
        if (items.isEmpty()) {
            expandAreaButton.setVisibility(View.GONE);
            detailPanel.setVisibility(View.GONE);
        } else {
            expandAreaButton.setVisibility(View.VISIBLE);
            detailPanel.setVisibility(View.VISIBLE);
            expandAreaButton.setOnClickListener(new View.OnClickListener() {
                // Starts as expanded because the panel was just made visible. panelHeight stays 0
                // until a click sees a laid-out panel.
                boolean expanded = true;
                int panelHeight = 0;

                @Override
                public void onClick(View view) {
                    int detailPanelHeight = detailPanel.getHeight();
                    // The full height is captured once, on the first click that sees a non-zero
                    // height. It is kept because getHeight returns the shrunken size after hiding.
                    if (detailPanelHeight > 0 && panelHeight == 0) {
                        panelHeight = detailPanelHeight;
                    }
                    // Clicks before the panel has a height are ignored, and the state does not
                    // toggle.
                    if (panelHeight == 0) {
                        return;
                    }
                    if (expanded) {
                        animatePanelHide();
                    } else {
                        animatePanelShow(panelHeight);
                    }
                    // Rotates the arrow 180 degrees when collapsing and back to 0 when expanding,
                    // over the same 300 ms as the height animation.
                    float targetRotation = expanded ? 180.0f : 0.0f;
                    expandArrow.animate().rotation(targetRotation).setDuration(300L).start();
                    expanded = !expanded;
                }
            });
            productListView.setLayoutManager(new LinearLayoutManager(this));
            List productList = new ArrayList<>();
            for (ProductVariation variationItem : items) {
                // Each variation is converted by ProductItemMapper into the item type that
                // ProductItemAdapter displays.
                productList.add(ProductItemMapper.map(variationItem));
            }
            // A tap on a product finishes this screen and returns that product's ID.
            productListView.setAdapter(new ProductItemAdapter(this, productList, productId -> finishWithProductId(intent, productId)));
        }
        ((TextView) findViewById(ResourceIds.orderHistoryHiddenText)).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        backButton.callOnClick();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.productDetailOrderHistory);
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // 閉じるボタン
        ConstraintLayout backButton = findViewById(ResourceIds.orderHistoryBackButton);
        this.backButton = backButton;
        backButton.setOnClickListener(view -> finishWithResult(intent, view));
        // The extra is cast and used directly, so it must be a ProductSelection.
        ProductSelection productSelection = (ProductSelection) intent.getSerializableExtra("args");
        NestedScrollView nestedScrollView = findViewById(ResourceIds.orderHistoryScroll);
        ConstraintLayout noOrderHistoryLayout = findViewById(ResourceIds.orderHistoryEmpty);
        // Chooses between the content and the empty layout. populateOrderHistory runs only when
        // there are items.
        if (productSelection.getItems().size() > 0) {
            nestedScrollView.setVisibility(View.VISIBLE);
            noOrderHistoryLayout.setVisibility(View.GONE);
            populateOrderHistory(intent, productSelection);
        } else {
            nestedScrollView.setVisibility(View.GONE);
            noOrderHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
