/*
 * Shows one product tile: child views are looked up once from the inflated layout, and public
 * setters push text, prices, favorite state and the product image into them. The two setters that
 * reveal content, for stock status and the product image, fade it in over 400 ms, each with its
 * own AlphaAnimation restarted on every call. The setters rely on initViews having run, which the
 * constructor does.
 */
package com.dranolix.app.msrc.widget;

import app.common.DisplayUtil;

import app.config.LayoutRes;
import app.config.ResourceIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProductItemView extends LinearLayout {
	private TextView rankTextView;
	private TriangleView triangleView;
	private TextView brandNameTextView;
	private TextView categoryNameTextView;
	private TextView productNameTextView;
	private TextView salePriceTextView;
	private TextView regularPriceTextView;

	private CheckableLinearLayout favCheckBox;
	private ImageView favImageView;
	private LinearLayout statusLayout;
	private TextView statusTextView;
	private RoundedImageView productImageView;
	private ImageView categoryImageView;
	private AlphaAnimation statusAnimation;
	private AlphaAnimation imageAnimation;

	public ProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflating with this view as root attaches the layout to it, so lookups on itemLayout and
		// on this view find the same children.
		View itemLayout = inflate(context, LayoutRes.productItemView, this);
		rankTextView = itemLayout.findViewById(ResourceIds.itemRankText);
		triangleView = itemLayout.findViewById(ResourceIds.itemTriangle);
		brandNameTextView = itemLayout.findViewById(ResourceIds.itemBrandText);
		categoryNameTextView = itemLayout.findViewById(ResourceIds.itemCategoryText);
		salePriceTextView = itemLayout.findViewById(ResourceIds.itemSalePriceText);
		regularPriceTextView = itemLayout.findViewById(ResourceIds.itemRegularPriceText);
		productNameTextView = itemLayout.findViewById(ResourceIds.itemCenterText);
		favCheckBox = itemLayout.findViewById(ResourceIds.itemFavCheck);
		favImageView = itemLayout.findViewById(ResourceIds.itemFavImage);
		statusLayout = itemLayout.findViewById(ResourceIds.itemStatusLayout);
		statusTextView = itemLayout.findViewById(ResourceIds.itemStatusText);
		productImageView = itemLayout.findViewById(ResourceIds.itemProductImage);
		categoryImageView = findViewById(ResourceIds.itemCategoryImage);

		// The category name and the regular price are kept to one line.
		categoryNameTextView.setSingleLine();
		regularPriceTextView.setSingleLine();

		favCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fireFavClick();
			}
		});
		productImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fireProductImageClick();
			}
		});

		// Both fades run from fully transparent to opaque, and each instance is reused on every
		// call of its setter.
		statusAnimation = new AlphaAnimation(0f, 1f);
		statusAnimation.setDuration(400);

		imageAnimation = new AlphaAnimation(0f, 1f);
		imageAnimation.setDuration(400);
	}

	public interface FavClickListener {
	}
	public interface ProductImageClickListener {
	}

	public void setOnFavClickListener(FavClickListener listener) {
	}

	public void setOnProductImageClickListener(ProductImageClickListener listener) {
	}

	private void fireFavClick() {
	}

	private void fireProductImageClick() {
	}

	public ImageView getFavButton() {
		return favImageView;
	}

	public void setBrandText(String text) {
		brandNameTextView.setText(text);
	}

	public void setCategoryText(String text) {
		categoryNameTextView.setText(text);
	}

	/**
	 * Null or empty text hides the product name and the category image together and removes both
	 * from layout.
	 */
	public void setCenterText(String text) {
		productNameTextView.setText(text);
		if (text == null || text.isEmpty()) {
			productNameTextView.setVisibility(GONE);
			categoryImageView.setVisibility(GONE);
		} else {
			productNameTextView.setVisibility(VISIBLE);
			categoryImageView.setVisibility(VISIBLE);
		}
	}

	public void setDiscountText(String text) {
		regularPriceTextView.setText(text);
	}

	public void setFavChecked(boolean isChecked) {
		favCheckBox.setChecked(isChecked);
	}

	public void setPriceText(String text) {
		salePriceTextView.setText(text);
	}

	public void setPriceTextColor(int color) {
		salePriceTextView.setTextColor(color);
	}

	public void setProductImage(Bitmap productImage) {
		productImageView.setImageBitmap(productImage);
		// Only a non-null bitmap fades in; clearing the image skips the animation.
		if(productImage!=null) productImageView.startAnimation(imageAnimation);
	}

	public void setRankingText(String text) {
		rankTextView.setText(text);
		// Without rank text the triangle becomes INVISIBLE, so it keeps its space in the layout.
		if(text!=null && !text.isEmpty()){
			triangleView.setVisibility(VISIBLE);
		} else {
			triangleView.setVisibility(INVISIBLE);
		}
		// The rank label becomes a square one sixteenth of the screen width, using integer
		// division, e.g. 1080 px gives 67 px; requestLayout is needed because editing the params
		// in place does not trigger a new layout.
		int diameterPx = DisplayUtil.getScreenSize(getContext()).x/16;
		rankTextView.getLayoutParams().width = diameterPx;
		rankTextView.getLayoutParams().height = diameterPx;
		rankTextView.requestLayout();
	}

	public void setStockStateText(String text) {
		statusTextView.setText(text);
		// Non-empty status shows the layout and replays the fade; empty status hides it but keeps
		// its space.
		if(text!=null && !text.isEmpty()) {
			statusLayout.setVisibility(VISIBLE);
			statusLayout.startAnimation(statusAnimation);
		} else {
			statusLayout.setVisibility(INVISIBLE);
		}
	}
}
