/*
 * Shows product information in three tabbed sections (staff coordinate, detail, size), each
 * inflated once in bindViews and swapped into contentContainer when tabGroup reports a checked
 * tag. bindProduct fills all three from a ProductDetailContent. It hands the product to the staff
 * coordinate layout, whose item callback chooses the opening tab, and sets the description with a
 * movement method that resolves tapped URLs through ShopApi. It also fills the optional detail
 * rows, rebuilds the size table from the attribute map, and wires the thumbnail list and the
 * collapsible panel that holds it. Link taps, product picks and the size guide are reported
 * through the ProductDetailListener passed to bindProduct.
 */
package com.dranolix.app.msrc.widget;

import app.common.DisplayUtil;
import app.common.HeightAnimation;

import app.product.Product2;
import app.product.ProductVariant;
import app.product.ProductVariation;
import app.product.PageLink;

import app.product.detail.ProductDetailContent;
import app.product.detail.ProductDetailViewHolder;

import app.product.variation.VariationAdapter;
import app.product.variation.VariationItem;

import app.api.ShopApi;

import app.config.AttrIds;
import app.config.DimenIds;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringIds;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductInfoTabView extends ConstraintLayout implements LinearLayoutGroup.SelectionListener {
	private Animation fadeInAnimation;
	private LinearLayoutGroup tabGroup;
	private LinearLayout contentContainer;

	private ProductDetailStaffCoordinateLayout staffCoordinateLayout;

	private View detailLayout;
	private TextView productInformationTextView;
	private LinearLayout sizeNameSection;
	private TextView sizeNameTextView;
	private LinearLayout variantNameSection;
	private TextView variantNameTextView;
	private LinearLayout variantIdSection;
	private TextView variantIdTextView;
	private LinearLayout codeSection;
	private TextView codeTextView;
	private LinearLayout countrySection;
	private TextView countryTextView;
	private LinearLayout shoeSection;
	private TextView shoesSizeValueTextView;
	private TextView productNameTextView;

	private View sizeLayout;
	private LinearLayout sizeColumnLayout;
	private LinearLayout sizeValueLayout;
	private TextView sizeSelectedColorTextView;
	private ConstraintLayout showMoreLayout;
	private ImageView showMoreArrowImageView;
	private ConstraintLayout showMoreSizeLayout;
	private RecyclerView productImageRecyclerView;
	private TextView bandSizeTextView;

	/**
	 * Main-thread handler that delays the fade-in of newly swapped content to a later pass of the
	 * main looper.
	 */
	private Handler handler;

	public ProductInfoTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductInfoTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		bindViews(context);
	}

	private void bindViews(Context context) {
		fadeInAnimation = AnimationUtils.loadAnimation(context, AttrIds.productInfoFadeIn);
		handler = new Handler(Looper.getMainLooper());
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(LayoutRes.productInfoTabView, this);
		tabGroup = rootView.findViewById(ResourceIds.productInfoTabGroup);
		contentContainer = rootView.findViewById(ResourceIds.productInfoContentContainer);
		tabGroup.setListener(this);
		// The section views are inflated without being attached to contentContainer, so onChecked
		// can add and remove them freely; they keep their bound data across tab switches.
		staffCoordinateLayout = (ProductDetailStaffCoordinateLayout) inflater.inflate(Section.getLayoutRes(Section.STAFF_COORDINATE), contentContainer, false);
		detailLayout = inflater.inflate(Section.getLayoutRes(Section.DETAIL), contentContainer, false);
		productInformationTextView = detailLayout.findViewById(ResourceIds.productInformationText);
		sizeNameSection = detailLayout.findViewById(ResourceIds.sizeNameSection);
		sizeNameTextView = detailLayout.findViewById(ResourceIds.sizeNameText);
		variantNameSection = detailLayout.findViewById(ResourceIds.variantNameSection);
		variantNameTextView = detailLayout.findViewById(ResourceIds.variantNameText);
		variantIdSection = detailLayout.findViewById(ResourceIds.variantIdSection);
		variantIdTextView = detailLayout.findViewById(ResourceIds.variantIdText);
		codeSection = detailLayout.findViewById(ResourceIds.codeSection);
		codeTextView = detailLayout.findViewById(ResourceIds.codeText);
		countrySection = detailLayout.findViewById(ResourceIds.countrySection);
		countryTextView = detailLayout.findViewById(ResourceIds.countryText);
		shoeSection = detailLayout.findViewById(ResourceIds.shoeSection);
		shoesSizeValueTextView = detailLayout.findViewById(ResourceIds.shoeSizeValueText);
		productNameTextView = detailLayout.findViewById(ResourceIds.productNameText);
		sizeLayout = inflater.inflate(Section.getLayoutRes(Section.SIZE), contentContainer, false);
		sizeColumnLayout = sizeLayout.findViewById(ResourceIds.sizeColumnLayout);
		sizeValueLayout = sizeLayout.findViewById(ResourceIds.sizeValueLayout);
		sizeSelectedColorTextView = sizeLayout.findViewById(ResourceIds.sizeSelectedColorText);
		showMoreLayout = sizeLayout.findViewById(ResourceIds.showMoreLayout);
		showMoreArrowImageView = sizeLayout.findViewById(ResourceIds.showMoreArrow);
		showMoreSizeLayout = sizeLayout.findViewById(ResourceIds.showMoreSizeLayout);
		productImageRecyclerView = sizeLayout.findViewById(ResourceIds.productImageRecycler);
		bandSizeTextView = sizeLayout.findViewById(ResourceIds.bandSizeText);
	}

	@Override
	public void onChecked(Object tag) {
		// A null tag, or one that matches no Section key, leaves the current content untouched.
		Section section = Section.fromKey(tag);
		if (section == null) {
			return;
		}
		// The old section's running animation is cleared and the section is detached, so the
		// container holds one section at a time and stays invisible until showContent runs.
		if (contentContainer.getChildCount() > 0) {
			contentContainer.clearAnimation();
			contentContainer.setVisibility(INVISIBLE);
			contentContainer.removeAllViews();
		}
		switch (section) {
			case STAFF_COORDINATE:
				contentContainer.addView(staffCoordinateLayout);
				break;
			case DETAIL:
				contentContainer.addView(detailLayout);
				break;
			case SIZE:
				contentContainer.addView(sizeLayout);
				break;
			default:
				break;
		}
		// Posting defers making the container visible and starting the fade until the main
		// looper's next pass.
		handler.post(() -> showContent());
	}

	private void showContent() {
		contentContainer.setVisibility(View.VISIBLE);
		contentContainer.startAnimation(fadeInAnimation);
	}

		/**
		 * Maps each tab tag to its layout; fromKey compares the tag with each key using equals, so
		 * the tag must be a String equal to one of the keys.
		 */
		private enum Section {
			STAFF_COORDINATE("staff_coordinate", LayoutRes.productInfoStaffCoordinate),
		DETAIL("detail", LayoutRes.productInfoDetail),
		SIZE("size", LayoutRes.productInfoSize);

		private final String key;
		private final int layoutRes;

		Section(String key, int layoutRes) {
			this.key = key;
			this.layoutRes = layoutRes;
		}

		static int getLayoutRes(Section section) { return section.layoutRes; }

		static String getKey(Section section) { return section.key; }
		
		public static Section fromKey(Object key) {
			if (key == null) {
				return null;
			}
			for (Section section : values()) {
				if (key.equals(section.key)) {
					return section;
				}
			}
			return null;
		}
	}

	/**
	 * The row is shown only for non-null, non-empty text; the text is set either way, so a hidden
	 * row still has its old text cleared.
	 */
	private void bindOptionalText(String value, LinearLayout section, TextView textView) {
		if (value != null && !value.isEmpty()) {
			section.setVisibility(View.VISIBLE);
		} else {
			section.setVisibility(View.GONE);
		}
		textView.setText(value);
	}

	public void bindProduct(ProductDetailContent detailData, ProductDetailViewHolder.ProductDetailListener listener) {
		final Context context = getContext();
		// Returns before binding anything when the view has no context.
		if (context == null) {
			return;
		}
		Product2 product = detailData.getProduct();
		Integer position = detailData.getLimit();
		// The staff coordinate layout reports its items back here, and that report picks the
		// opening tab.
		staffCoordinateLayout.setItem(product, position, new ProductDetailStaffCoordinateLayout.ItemListener() {
			@Override
			public void onTextChanged(String text) {
				listener.onTextChanged(text);
			}

			@Override
			public void onItemsChanged(List items) {
				// With items, tab 0 is checked and the staff coordinate section shown; with none,
				// tab 1 and the detail section are shown and the first tab view is removed, so
				// this code pairs indexes 0 and 1 with STAFF_COORDINATE and DETAIL.
				if (items != null && !items.isEmpty()) {
					tabGroup.setCheckedAt(0, true);
					ProductInfoTabView.this.onChecked(Section.getKey(Section.STAFF_COORDINATE));
					return;
				}
				tabGroup.setCheckedAt(1, true);
				ProductInfoTabView.this.onChecked(Section.getKey(Section.DETAIL));
				if (tabGroup.getChildCount() > 0) {
					tabGroup.removeViewAt(0);
				}
			}
		});
		Spanned spannedDescription = detailData.getDescription();
		// Taps on links in the description go through LinkSpanMovement, which passes resolved
		// PageLinks to listener.onPageLinkClicked.
		LinkSpanMovement linkSpanMovement = new LinkSpanMovement();
		linkSpanMovement.setCallback(listener::onPageLinkClicked);
		productInformationTextView.setText(spannedDescription);
		productInformationTextView.setMovementMethod(linkSpanMovement);
		bindOptionalText(detailData.getSizeName(), sizeNameSection, sizeNameTextView);
		bindOptionalText(detailData.getVariantName(), variantNameSection, variantNameTextView);
		bindOptionalText(detailData.getVariantId(), variantIdSection, variantIdTextView);
		bindOptionalText(detailData.getCode(), codeSection, codeTextView);
		bindOptionalText(detailData.getBrandLabel(), countrySection, countryTextView);
		String productId = detailData.getProductId();
		// Nike products get the shop label in place of the default one
		if (productId != null && !productId.isEmpty() && (productId.contains("NIKE") || productId.contains("ＮＩＫＥ") || productId.contains("nike") || productId.contains("ｎｉｋｅ") || productId.contains("ﾅｲｷ") || productId.contains("ナイキ"))) {
			// Only a match changes this label; otherwise it keeps its current text, including any
			// set by an earlier bind.
			shoesSizeValueTextView.setText("ショップ");
		}
		bindOptionalText(detailData.getProductName(), shoeSection, productNameTextView);
		Map<String, Map<String, String>> sizeInformation = detailData.getAttributeMap();
		Set<String> sizeCategories = detailData.getAttributeNames();
		// The first child is the layout's blank corner above the size names, so it stays.
		sizeColumnLayout.removeViews(1, sizeColumnLayout.getChildCount() - 1);
		// The column titles and the value columns are cleared before every bind, so a product
		// without size data leaves an empty table.
		sizeValueLayout.removeAllViews();
		if (sizeInformation != null && !sizeInformation.isEmpty()) {
			if (sizeCategories != null && !sizeCategories.isEmpty()) {
				// The table is built only when both the attribute map and the attribute names are
				// non-empty.
				int sizeVariationCount = sizeCategories.size();
				float headerTextSizePx = context.getResources().getDimension(DimenIds.sizeTableHeaderTextSize);
				float cellTextSizePx = context.getResources().getDimension(DimenIds.sizeTableCellTextSize);
				int rowHeightPx = (int) DisplayUtil.dpToPx(40.0F, context);
				int cellPaddingPx = (int) DisplayUtil.dpToPx(4.0F, context);
				// Default column width is the screen width minus 124 dp, halved unless there is a
				// single attribute; e.g. a 1080 px screen where 124 dp is 372 px gives 708 px, or
				// 354 px per column.
				int availableWidthPx = DisplayUtil.getScreenSize(context).x - (int) DisplayUtil.dpToPx(124.0F, context);
				int defaultColumnWidthPx = sizeVariationCount == 1 ? availableWidthPx : availableWidthPx / 2;
				LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeightPx);
				LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(defaultColumnWidthPx, ViewGroup.LayoutParams.MATCH_PARENT);
				// Each key of the attribute map becomes a row header 40 dp high, the same height
				// as the value cells, so the headers line up with the rows of every column.
				for (String sizeCategory : sizeInformation.keySet()) {
					TextView headerTextView = new TextView(context);
					headerTextView.setText(sizeCategory);
					headerTextView.setLayoutParams(headerParams);
					headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSizePx);
					headerTextView.setTextColor(Color.BLACK);
					headerTextView.setGravity(Gravity.CENTER);
					sizeColumnLayout.addView(headerTextView);
				}
				// Each attribute name becomes one vertical column holding a title cell and one
				// cell per attribute-map row, in the map's own iteration order, which matches the
				// row headers.
				for (String sizeCategory : sizeCategories) {
					int columnWidthPx = defaultColumnWidthPx;
					// Every cell text is measured without width limits in a throwaway TextView;
					// half its width plus 35 px replaces the column width when larger, e.g. a 700
					// px measure gives 385 px, which beats a 354 px default.
					for (Map<String, String> sizeValues : sizeInformation.values()) {
						String sizeValue = sizeValues.get(sizeCategory);
						TextView measureTextView = new TextView(context);
						measureTextView.setText(sizeValue);
						measureTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSizePx);
						measureTextView.setPadding(cellPaddingPx, cellPaddingPx, cellPaddingPx, cellPaddingPx);
						measureTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int measuredPaddingPx = measureTextView.getMeasuredWidth() / 2 + 35;
						if (measuredPaddingPx > columnWidthPx) {
							columnWidthPx = measuredPaddingPx;
						}
					}
					LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(columnWidthPx, rowHeightPx);
					LinearLayout.LayoutParams sizeColumnParams = new LinearLayout.LayoutParams(columnWidthPx, ViewGroup.LayoutParams.MATCH_PARENT);
					// The column title is the label ProductVariant gives for the attribute name,
					// not the raw name.
					String localizedCategory = ProductVariant.labelFor(sizeCategory);
					LinearLayout sizeLine = new LinearLayout(context);
					sizeLine.setLayoutParams(sizeColumnParams);
					sizeLine.setOrientation(LinearLayout.VERTICAL);
					sizeLine.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
					sizeLine.setDividerDrawable(context.getDrawable(IdRes.sizeTableDivider));
					TextView titleTextView = new TextView(context);
					titleTextView.setText(localizedCategory);
					titleTextView.setLayoutParams(valueParams);
					titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSizePx);
					titleTextView.setTextColor(Color.BLACK);
					titleTextView.setGravity(Gravity.CENTER);
					titleTextView.setBackgroundResource(StringIds.sizeTableHeaderBackground);
					sizeLine.addView(titleTextView);
					for (Map<String, String> sizeValues : sizeInformation.values()) {
						String sizeValue = sizeValues.get(sizeCategory);
						// Rows with no value for this attribute show "--", so every column keeps
						// the same row count.
						if (sizeValue == null || sizeValue.isEmpty()) {
							sizeValue = "--";
						}
						TextView valueTextView = new TextView(context);
						valueTextView.setText(sizeValue);
						valueTextView.setLayoutParams(valueParams);
						valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSizePx);
						valueTextView.setTextColor(Color.BLACK);
						valueTextView.setGravity(Gravity.CENTER);
						valueTextView.setPadding(cellPaddingPx, cellPaddingPx, cellPaddingPx, cellPaddingPx);
						sizeLine.addView(valueTextView);
					}
					sizeValueLayout.addView(sizeLine);
				}
			}
		}
		String sizeSelectedColor = detailData.getColorName();
		sizeSelectedColorTextView.setText(sizeSelectedColor);
		List<ProductVariation> productThumbnail = detailData.getExtras();

		// The thumbnail panel and its toggle appear only when there are extra variations;
		// otherwise both are removed from layout.
		if (productThumbnail != null && !productThumbnail.isEmpty()) {
			showMoreLayout.setVisibility(VISIBLE);
			showMoreSizeLayout.setVisibility(VISIBLE);
			showMoreLayout.setOnClickListener(new View.OnClickListener() {
				// Toggle state belongs to each bind: the panel starts expanded, and its full
				// height is captured on the first click that finds it laid out.
				boolean isExpanded = true;
				int sizeThumbnailDefaultHeight = 0;
				@Override
				public void onClick(View v) {
					int currentHeight = showMoreSizeLayout.getHeight();
					if (currentHeight > 0 && sizeThumbnailDefaultHeight == 0) {
						sizeThumbnailDefaultHeight = currentHeight;
					}
					// Clicks do nothing until a positive height has been seen, because expand
					// needs that height as its target.
					if (sizeThumbnailDefaultHeight == 0) {
						return;
					}
					if (isExpanded) {
						collapse();
					} else {
						expand(sizeThumbnailDefaultHeight);
					}
					// The arrow turns to 180 degrees while collapsing and back to 0 while
					// expanding, over the same 300 ms as the height change.
					float targetRotation = isExpanded ? 180.0F : 0.0F;
					showMoreArrowImageView.animate().rotation(targetRotation).setDuration(300).start();
					isExpanded = !isExpanded;
				}
			});

			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			productImageRecyclerView.setLayoutManager(layoutManager);
			List<VariationItem> pickerItems = new ArrayList<>();
			for (ProductVariation productVariation : productThumbnail) {
				pickerItems.add(VariationItem.fromVariation(productVariation));
			}
			// Picking a thumbnail reports that variation's product id through
			// listener.onProductSelected.
			VariationAdapter variationAdapter = new VariationAdapter(context, pickerItems, item -> listener.onProductSelected(item.getVariation().getProductId()));
			productImageRecyclerView.setAdapter(variationAdapter);
		} else {
			showMoreLayout.setVisibility(GONE);
			showMoreSizeLayout.setVisibility(GONE);
		}

		// Set again on every bind, so the size guide uses the data of the latest bind.
		bandSizeTextView.setOnClickListener(view -> openSizeGuide(detailData, listener, view));
	}

	/**
	 * Builds the size guide address with the brand code as a query value and hands it to
	 * listener.onLinkClicked; a null or empty brand code does nothing.
	 */
	private static void openSizeGuide(ProductDetailContent data, ProductDetailViewHolder.ProductDetailListener listener, View view) {
		String brandCode = data.getBrand();
		if (brandCode != null && !brandCode.isEmpty()) {
			String url = "https://shop.example/support/sizeguide/popup.html?cc2=" + brandCode;
			listener.onLinkClicked(url);
		}
	}

	private void collapse() {
		int initialHeight = showMoreSizeLayout.getHeight();
		// HeightAnimation gets -(height - 1) and the current height; e.g. a 300 px panel gives
		// -299 and 300, and collapseListener hides the panel when the animation ends.
		Animation animation = new HeightAnimation(showMoreSizeLayout, -initialHeight + 1, initialHeight);
		animation.setDuration(300);
		animation.setAnimationListener(collapseListener);
		showMoreSizeLayout.startAnimation(animation);
	}

	private void expand(int targetHeight) {
		// The panel is made visible first because collapse leaves it INVISIBLE; with a 300 px
		// target and a 1 px panel the arguments are 299 and 1.
		showMoreSizeLayout.setVisibility(VISIBLE);
		int currentHeight = showMoreSizeLayout.getHeight();
		HeightAnimation animation = new HeightAnimation(showMoreSizeLayout, targetHeight - currentHeight, currentHeight);
		animation.setDuration(300);
		showMoreSizeLayout.startAnimation(animation);
	}

	private Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			showMoreSizeLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	/**
	 * Receives the PageLink that ShopApi resolves for a tapped URL.
	 */
	private interface LinkCallback {
		void onLinkResolved(PageLink pageLink);
	}

	private class LinkSpanMovement extends LinkMovementMethod {

		private LinkCallback callback = null;

		public void setCallback(LinkCallback callback) {
			this.callback = callback;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			// Only a finger lift is inspected; the touch point is shifted by padding and scroll
			// into the text layout's coordinates to find the character under the finger.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int lineIndex = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(lineIndex, x);

				// Only a URLSpan that is the first span at that character is handled here; other
				// spans and events go to LinkMovementMethod's default handling.
				ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);
				if (link.length != 0 && link[0] instanceof URLSpan) {
					URLSpan urlSpan = (URLSpan) link[0];
					String url = urlSpan.getURL();
					// The URL is resolved asynchronously: on success the PageLink goes to the
					// callback, and is dropped if none is set; on failure the span's own click
					// runs instead.
					ShopApi.getBannerPathInfo(url, new ShopApi.BannerPathCallback() {
						@Override
						public void onSuccess(PageLink result) {
							if (callback != null) {
								callback.onLinkResolved(result);
							}
						}

						@Override
						public void onFailure(String errorMessage) {
							urlSpan.onClick(widget);
						}
					});
					// The event is consumed here so the default handling does not also fire the
					// span while resolution is pending.
					return true;
				}

			}
			return super.onTouchEvent(widget, buffer, event);
		}

	}
}
