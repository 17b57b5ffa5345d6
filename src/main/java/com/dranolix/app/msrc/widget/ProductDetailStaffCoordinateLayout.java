/*
 * Staff coordinate section of a product page: lists coordinate snaps for one product, narrowed by
 * height, size or colour selectors. setItem fetches snaps for the whole product once, then
 * populateSelectors builds the spinners and renders the first results. Each spinner choice or
 * reset builds a ProductFilter and passes it to selectCoordinate, which fetches through
 * CoordinateStaffApi and, for size and colour, keeps only matching snaps. It then stores the
 * results in filteredItems and currentSelection, and refreshViews redraws the label weights,
 * thumbnail grid, more button and empty label from that shared state.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.CoordinateStaffApi;
import app.common.AppUtils;
import app.config.LayoutRes;
import app.config.ResourceIds;
import coordinate.CoordinateSnapAdapter;
import coordinate.CoordinateSnapItem;
import app.product.ColorVariant;
import app.product.Product2;
import app.product.ProductVariant;
import app.search.ProductFilter;
import app.snap.ProductItem;
import app.snap.Snap;
import app.ui.PairSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProductDetailStaffCoordinateLayout extends ConstraintLayout {

	private final ConstraintLayout contentLayout;
	private final ConstraintLayout resetRow;
	private final TextView newOrderLabel;
	private final ConstraintLayout heightRow;
	private final TextView heightLabel;
	private final Spinner heightSpinner;
	private final ConstraintLayout sizeRow;
	private final TextView sizeLabel;
	private final Spinner sizeSpinner;
	private final ConstraintLayout colorRow;
	private final TextView colorLabel;
	private final Spinner colorSpinner;
	private final RecyclerView thumbnailList;
	private final ConstraintLayout moreButton;
	private final TextView emptyLabel;

	/**
	 * Non-null once setItem has accepted a product, and then blocks any further setup.
	 */
	private Product2 item = null;
	/**
	 * Snaps from the last successful fetch, after any local size or colour narrowing.
	 */
	private List<Snap> filteredItems = new ArrayList<>();
	/**
	 * Null until the first fetch succeeds; refreshViews then treats the section as NEW_ORDER.
	 */
	private ProductFilter currentSelection = null;
	private ItemListener itemListener;

	public ProductDetailStaffCoordinateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductDetailStaffCoordinateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View view = LayoutInflater.from(context).inflate(LayoutRes.staff_coordinate_layout, this);

		contentLayout = view.findViewById(ResourceIds.coordinate_content);

		resetRow = view.findViewById(ResourceIds.reset_row);
		newOrderLabel = view.findViewById(ResourceIds.new_order_label);

		heightRow = view.findViewById(ResourceIds.height_row);
		heightLabel = view.findViewById(ResourceIds.height_label);
		heightSpinner = view.findViewById(ResourceIds.height_spinner);

		sizeRow = view.findViewById(ResourceIds.size_row);
		sizeLabel = view.findViewById(ResourceIds.size_label);
		sizeSpinner = view.findViewById(ResourceIds.size_spinner);

		colorRow = view.findViewById(ResourceIds.color_row);
		colorLabel = view.findViewById(ResourceIds.color_label);
		colorSpinner = view.findViewById(ResourceIds.color_spinner);

		thumbnailList = view.findViewById(ResourceIds.thumbnail_list);
		thumbnailList.setLayoutManager(new GridLayoutManager(context, 2));

		moreButton = view.findViewById(ResourceIds.more_button);
		moreButton.setOnClickListener(b -> onMoreClicked(b));

		emptyLabel = view.findViewById(ResourceIds.empty_label);
	}

	/**
	 * Only the first call fetches and builds selectors. Later calls report the current
	 * filteredItems to the listener they are given and return, without storing that listener.
	 */
	public void setItem(@NonNull Product2 item, Integer typicalNumber, @NonNull ItemListener itemListener) {
		if (this.item != null) {
			itemListener.onItemsChanged(this.filteredItems);
			return;
		}
		Context context = getContext();
		if (context == null) {
			return;
		}
		this.item = item;
		this.itemListener = itemListener;
		ProductFilter filter = ProductFilter.forProduct(item.getProductId());
		// The initial filter covers the whole product; selectors are built only after the fetch
		// completes, because populateSelectors reads the fetched count.
		selectCoordinate(filter,
			() -> populateSelectors(typicalNumber, item, context, itemListener));
	}

	/**
	 * Fades the button out, then redraws with every snap shown and the button hidden.
	 */
	private void onMoreClicked(View view) {
		AppUtils.fadeOut(view, this::refreshUnmatched);
	}
	private void refreshUnmatched() {
		refreshViews(false);
	}

	private interface Callback {
		void run();
	}

	/**
	 * If the new filter matches the current one, the callback runs at once without a fetch. When
	 * the fetch fails or returns no items, the callback never runs and filteredItems and
	 * currentSelection keep their old values. In that case, setItem's initial fetch leaves the
	 * selectors unbuilt.
	 */
	private void selectCoordinate(ProductFilter newSelection, Callback callback) {
		if ((currentSelection != null) && currentSelection.matches(newSelection)) {
			if (callback != null) {
				callback.run();
			}
			return;
		}
		CoordinateStaffApi.fetchCoordinatesByQuery(newSelection, (result, items) -> {
			if (!result) {
				return;
			}
			if (items == null) {
				return;
			}
			List<Snap> filtered = new ArrayList<>();
			List<Snap> original = items.getSnaps();
			ProductFilter.FilterType type = newSelection.getType();
			// The server results are narrowed again here. A snap is kept when one of its
			// coordinate items has this product's id and the selected size or colour code.
			if ((type == ProductFilter.FilterType.SIZE) ||
				(type == ProductFilter.FilterType.COLOR)) {
				String productId = newSelection.getProductId();
				for (Snap snap : original) {
					for (ProductItem coordinateItem : (List<ProductItem>) snap.getCoordinateItems()) {
						String coordinateItemProductId = coordinateItem.getProductId();
						if (coordinateItemProductId.isEmpty() ||
							!coordinateItemProductId.equals(productId)) {
							continue;
						}
						if (type == ProductFilter.FilterType.SIZE) {
							String coordinateItemSizeCode = coordinateItem.getSizeCode();
							if (coordinateItemSizeCode.isEmpty() ||
								!coordinateItemSizeCode.equals(newSelection.getSize())) {
								continue;
							}
						} else {
							String coordinateItemColorCode = coordinateItem.getColorCode();
							if (coordinateItemColorCode.isEmpty() ||
								!coordinateItemColorCode.equals(newSelection.getColor())) {
								continue;
							}
						}
						filtered.add(snap);
						// Stops at the first matching item so each snap is added at most once.
						break;
					}
				}
			} else {
				// Other filter types use the server list as is.
				filtered = original;
			}
			// State is updated only after a successful fetch, so the match check above compares
			// against the last filter that actually loaded.
			filteredItems = filtered;
			currentSelection = newSelection;
			if (callback != null) {
				callback.run();
			}
		});
	}

	/**
	 * The label of the active filter type is bold. With filtered true, at most four snaps are
	 * shown. For example, seven snaps show four plus the more button, while exactly four show no
	 * button; with filtered false all seven appear. The empty label shows when no snap is
	 * rendered, and each call builds a new adapter that forwards text changes to itemListener.
	 */
	@SuppressWarnings("PointlessBooleanExpression")
	private void refreshViews(Boolean filtered) {
		if (item == null) return;
		if (itemListener == null) return;
		if (getContext() == null) return;

		ProductFilter.FilterType type = (currentSelection != null)
			? currentSelection.getType()
			: ProductFilter.FilterType.NEW_ORDER;

		newOrderLabel.setTypeface((type == ProductFilter.FilterType.NEW_ORDER)
			? Typeface.DEFAULT_BOLD
			: Typeface.DEFAULT);
		heightLabel.setTypeface((type == ProductFilter.FilterType.HEIGHT)
			? Typeface.DEFAULT_BOLD
			: Typeface.DEFAULT);
		sizeLabel.setTypeface((type == ProductFilter.FilterType.SIZE)
			? Typeface.DEFAULT_BOLD
			: Typeface.DEFAULT);
		colorLabel.setTypeface((type == ProductFilter.FilterType.COLOR)
			? Typeface.DEFAULT_BOLD
			: Typeface.DEFAULT);

		List<CoordinateSnapItem> filteredSnaps = new ArrayList<>();
		for (Snap snap : filteredItems) {
			if (filtered && (filteredSnaps.size() >= 4)) {
				break;
			}
			filteredSnaps.add(CoordinateSnapItem.create(snap, item));
		}

		RecyclerView.Adapter adapter = new CoordinateSnapAdapter(item, filteredSnaps, itemListener::onTextChanged);
		thumbnailList.setAdapter(adapter);
		moreButton.setVisibility(((filtered == true) && (filteredItems.size() > 4))
			? VISIBLE
			: GONE);
		emptyLabel.setVisibility(filteredSnaps.size() == 0
				? VISIBLE
				: GONE);
	}

	/**
	 * Rows and itemMap share the keys "0" to "6". Key "0" maps to a pair of nulls, which selects
	 * the whole-product filter. Any other key gives a height range; for example, position 3 maps
	 * through key "3" to (155, 159) and forHeight(productId, 155, 159).
	 */
	private void setupHeightSpinner(Context context, Product2 item) {
		ArrayList<androidx.core.util.Pair<String, String>> items =
			new ArrayList<>() {{
			      add(new androidx.core.util.Pair<>("0", "指定しない"));
			      add(new androidx.core.util.Pair<>("1", "145cm~149cm"));
			      add(new androidx.core.util.Pair<>("2", "150cm~154cm"));
			      add(new androidx.core.util.Pair<>("3", "155cm~159cm"));
			      add(new androidx.core.util.Pair<>("4", "160cm~164cm"));
			      add(new androidx.core.util.Pair<>("5", "165cm~169cm"));
			      add(new androidx.core.util.Pair<>("6", "170cm~174cm"));
		      }};
		Map<String, androidx.core.util.Pair<Integer, Integer>> itemMap =
			new HashMap<>() {{
			     put("0", new androidx.core.util.Pair<>(null, null));
			     put("1", new androidx.core.util.Pair<>(145, 149));
			     put("2", new androidx.core.util.Pair<>(150, 154));
			     put("3", new androidx.core.util.Pair<>(155, 159));
			     put("4", new androidx.core.util.Pair<>(160, 164));
			     put("5", new androidx.core.util.Pair<>(165, 169));
			     put("6", new androidx.core.util.Pair<>(170, 174));
		      }};
		PairSpinnerAdapter adapter = new PairSpinnerAdapter(context, items);
		heightSpinner.setAdapter(adapter);
		heightSpinner.setSelection(0);
		heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			private void refreshSelectors() {
				refreshViews(false);
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position >= items.size()) {
					return;
				}
				// Picking the first row while the current selection is already of type NEW_ORDER
				// does nothing, so no fetch starts.
				if ((position == 0) &&
					(currentSelection != null) &&
					(currentSelection.getType() == ProductFilter.FilterType.NEW_ORDER)) {
					return;
				}
				androidx.core.util.Pair<String, String> row = items.get(position);
				String itemKey = row.first;
				if (itemKey == null) {
					return;
				}
				androidx.core.util.Pair<Integer, Integer> itemValue = itemMap.get(itemKey);
				if (itemValue == null) {
					return;
				}
				String productId = item.getProductId();
				Integer minHeight = itemValue.first;
				Integer maxHeight = itemValue.second;
				ProductFilter filter = ((minHeight != null) && (maxHeight != null))
					? ProductFilter.forHeight(productId, minHeight, maxHeight)
					: ProductFilter.forProduct(productId);
				// Spinner choices redraw with every matching snap, not the four-snap preview.
				ProductDetailStaffCoordinateLayout.this.selectCoordinate(filter,
					this::refreshSelectors);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Tapping anywhere on the row opens the spinner's dropdown.
		heightRow.setOnClickListener(this::openHeightSpinner);
	}
	private void openHeightSpinner(View v) {
		heightSpinner.performClick();
	}

	/**
	 * The first row uses the literal key "null" as a placeholder. Sizes missing a code or name are
	 * skipped, so spinner positions need not match indices in sizes; lookups go through items.
	 */
	private void setupSizeSpinner(Context context,
								  Product2 item,
								  List<ProductVariant> sizes) {
		ArrayList<androidx.core.util.Pair<String, String>> items =
			new ArrayList<>() {{
			      add(new androidx.core.util.Pair<>("null", "指定しない"));
			      for (ProductVariant size : sizes) {
					      String sizeCode = size.getSizeCode();
					      String sizeName = size.getSizeName();
					      if ((sizeCode == null) || sizeCode.isEmpty() ||
						      (sizeName == null) || sizeName.isEmpty()) {
							      continue;
					      }
					      add(new androidx.core.util.Pair<>(sizeCode, sizeName));
				      }
		      }};
		PairSpinnerAdapter adapter = new PairSpinnerAdapter(context, items);
		sizeSpinner.setAdapter(adapter);
		sizeSpinner.setSelection(0);
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			private void refreshSelectors() {
				refreshViews(false);
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position >= items.size()) {
					return;
				}
				if ((position == 0) &&
					(currentSelection != null) &&
					(currentSelection.getType() == ProductFilter.FilterType.NEW_ORDER)) {
					return;
				}
				androidx.core.util.Pair<String, String> row = items.get(position);
				if (row == null) {
					return;
				}
				String productId = item.getProductId();
				String sizeCode = row.first;
				// The position check is what sends the first row to the whole-product filter,
				// since its key "null" is neither null nor empty.
				ProductFilter filter = ((position != 0) && (sizeCode != null) && !sizeCode.isEmpty())
					? ProductFilter.forSize(productId, sizeCode)
					: ProductFilter.forProduct(productId);
				ProductDetailStaffCoordinateLayout.this.selectCoordinate(filter,
					this::refreshSelectors);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		sizeRow.setOnClickListener(this::openSizeSpinner);
	}
	private void openSizeSpinner(View v) {
		sizeSpinner.performClick();
	}

	/**
	 * Colour codes are deduplicated and sorted by a TreeMap, and a repeated code keeps the last
	 * name seen. For example, codes 30, 10, 30 give the rows "null", 10, 30.
	 */
	private void setupColorSpinner(Context context,
								   Product2 item,
								   List<ColorVariant> colorsImages) {
		Map<String, String> colors =
			new TreeMap<>() {{
				for (ColorVariant colors : colorsImages) {
					String colorCode = colors.getColorCode();
					String colorName = colors.getColorName();
					if ((colorCode == null) || colorCode.isEmpty() ||
						(colorName == null) || colorName.isEmpty()) {
						continue;
					}
					put(colorCode, colorName);
				}
			}};
		ArrayList<androidx.core.util.Pair<String, String>> items =
			new ArrayList<>() {{
				add(new androidx.core.util.Pair<>("null", "指定しない"));
				for (Map.Entry<String, String> entry : colors.entrySet()) {
					add(new androidx.core.util.Pair<>(entry.getKey(), entry.getValue()));
				}
			}};
		PairSpinnerAdapter adapter = new PairSpinnerAdapter(context, items);
		colorSpinner.setAdapter(adapter);
		colorSpinner.setSelection(0);
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			private void refreshSelectors() {
				refreshViews(false);
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position >= items.size()) {
					return;
				}
				if ((position == 0) &&
					(currentSelection != null) &&
					(currentSelection.getType() == ProductFilter.FilterType.NEW_ORDER)) {
					return;
				}
				androidx.core.util.Pair<String, String> row = items.get(position);
				if (row == null) {
					return;
				}
				String productId = item.getProductId();
				String colorCode = row.first;
				// As with sizes, only position 0 selects the whole-product filter.
				ProductFilter filter = ((position != 0) && (colorCode != null) && !colorCode.isEmpty())
					? ProductFilter.forColor(productId, colorCode)
					: ProductFilter.forProduct(productId);
				ProductDetailStaffCoordinateLayout.this.selectCoordinate(filter,
					this::refreshSelectors);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		colorRow.setOnClickListener(this::openColorSpinner);
	}
	private void openColorSpinner(View v) {
		colorSpinner.performClick();
	}

	/**
	 * Runs once, after the first successful fetch. With fewer snaps than typicalNumber, the
	 * content is hidden and no reset action or spinners are set up. Otherwise the height spinner
	 * is always built. The colour spinner is built only with more than one colour variant, and the
	 * size spinner only when the first variant has more than one size. A null typicalNumber cannot
	 * be unboxed for the comparison.
	 */
	private void populateSelectors(Integer typicalNumber,
								   Product2 product,
								   Context context,
								   ItemListener itemListener) {
		// Make appearance if there are enough samples
		boolean emptyItem = filteredItems.size() < typicalNumber;

		// Both flags stay true unless a spinner is built, which hides its row.
		boolean hasColorUnique = true;
		boolean hasSizeUnique = true;

		// Setup reset button, height spinner and variant spinners
		if (!emptyItem) {
			resetRow.setOnClickListener(e -> onResetClicked(product, e));
			setupHeightSpinner(context, product);

			List<ColorVariant> colorsVariant = product.getVariations();

			if ((colorsVariant != null) && !colorsVariant.isEmpty()) {
				// Setup color spinner
				hasColorUnique = colorsVariant.size() <= 1;
				if (!hasColorUnique) {
					setupColorSpinner(context, product, colorsVariant);
				}

				// Setup size spinner
				List<ProductVariant> sizes = colorsVariant.get(0).getSizes();
				if ((sizes != null) && (sizes.size() > 1)) {
					setupSizeSpinner(context, product, sizes);
					hasSizeUnique = false;
				}
			}
		}

		// Make layouts appear
		contentLayout.setVisibility(emptyItem ? GONE : VISIBLE);
		sizeRow.setVisibility(hasSizeUnique ? GONE : VISIBLE);
		colorRow.setVisibility(hasColorUnique ? GONE : VISIBLE);

		// The first render uses the four-snap preview before the listener gets the full list.
		refreshViews(true);
		itemListener.onItemsChanged(filteredItems);
	}

	/**
	 * Reloads snaps for the whole product; if that filter is already current, it only redraws with
	 * every snap shown. The spinners keep whatever rows they show.
	 */
	private void onResetClicked(@NonNull Product2 item, View view) {
		ProductFilter filter = ProductFilter.forProduct(item.getProductId());
		selectCoordinate(filter, this::refreshUnmatchedReset);
	}
	private void refreshUnmatchedReset() {
		refreshViews(false);
	}

	/**
	 * onTextChanged is passed to each thumbnail adapter. onItemsChanged fires only after the
	 * initial population and on repeated setItem calls, not on later filter changes.
	 */
	public interface ItemListener {
		void onTextChanged(@NonNull String text);
		void onItemsChanged(List<Snap> filteredItems);
	}
}
