/*
 * Shows product reviews as a looping, swipeable carousel of pages. setReviews wraps each non-null
 * review in a ReviewItem numbered by its place among the kept reviews, then builds and installs a
 * LoopingReviewAdapter over them. Each ReviewItem inflates its own page in createView, filling the
 * texts at once and the image when ImageCacheManager calls back. onMeasure fixes the pager height
 * to the tallest child page, and a tap on a page hands its review to the ItemClickListener given
 * to setReviews.
 */
package com.dranolix.app.msrc.widget.top.review;

import app.common.AppUtils;
import app.common.PointItem;
import app.common.LoopPagerAdapter;
import app.common.LoopViewPager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;

import app.image.ImageCacheManager;

import app.product.Product;
import app.product.ProductReview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReviewCarouselViewPager extends LoopViewPager {

	public ReviewCarouselViewPager (Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Builds a new adapter on every call. An empty list returns before anything changes, so the
	 * current adapter stays in place; a list holding only nulls passes that check and installs an
	 * adapter over zero items with a limit of 1.
	 */
	public void setReviews (List<ProductReview> reviews, ItemClickListener listener)
	{
		if (reviews.isEmpty()) return;
		List<ReviewItem> items = new ArrayList<ReviewItem>();
		for (ProductReview each : reviews) {
			if (each == null) continue;
			// The position is the count of items kept so far, so skipped nulls leave no gaps:
			// reviews [A, null, B] give A position 0 and B position 1.
			items.add(new ReviewItem(items.size(), each, listener));
		}
		// Keeps more pages alive off screen once there are three or more items
		int size = (items.size() >= 3)? 2: 1;
		// The size chosen above goes both to the adapter, after a first index of 0, and to
		// setOffscreenPageLimit.
		LoopingReviewAdapter adapter = new LoopingReviewAdapter(items, 0, size);
		setOffscreenPageLimit(size);
		setLoopingAdapter(adapter);
	}

	// Sizes the pager to the tallest child page
	@
	Override
	protected void onMeasure (int xSpec, int ySpec)
	{
		// Each child is measured with the pager's width spec and an UNSPECIFIED height so it
		// reports its natural height, and the largest wins: children of 200 and 340 pixels give an
		// EXACTLY spec of 340. With no children, or all at height 0, the incoming ySpec passes
		// through unchanged.
		int height = 0;
		for (int i = 0, z = getChildCount(); i < z; i++) {
			View child = getChildAt(i);
			child.measure(xSpec, View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > height) {
				height = h;
			}
		}
		if (height != 0) {
			ySpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(xSpec, ySpec);
	}

	class LoopingReviewAdapter  extends LoopPagerAdapter {

		LoopingReviewAdapter (List<ReviewItem> items, int first, int edges)
		{
			super(items, first, edges);
		}

	}

	public interface ItemClickListener {

		void onReviewSelected (ProductReview review);

	}

	public class ReviewItem extends PointItem {
		private final int position;
		private final ProductReview review;
		private final ItemClickListener listener;

		ReviewItem (int pos, ProductReview review, ItemClickListener listener)
		{
			this.position = pos;
			this.review = review;
			this.listener = listener;
		}

		/**
		 * The clicked view is ignored; only the stored review reaches the listener.
		 */
		private void onItemClicked (View view)
		{
			listener.onReviewSelected(review);
		}

		/**
		 * Does nothing, since createView sets all the text and starts the image load.
		 */
		@ Override
		protected void onBind ()
		{
		}

		@ Override
		protected View createView (Context context)
		{
			// Inflates the page with no parent, wires the tap, starts the image load, then fills
			// the five text views at once; the counts and name use Locale.US so number formatting
			// does not follow the device locale.
			View view = View.inflate(context, LayoutRes.reviewCarouselItem, null);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick (View v)
				{
					ReviewItem.this.onItemClicked(v);
				}
			});
			final ImageView image = (ImageView)view.findViewById(ResourceIds.reviewImage);
			// Stays invisible until a callback sets a bitmap and calls AppUtils.fadeIn.
			image.setAlpha(0.0f);
			ImageCacheManager.getInstance().loadProduct(
				review.getImageUrl(), new ImageCacheManager.ImageCallback() {
					@Override
					public void onError (Exception e)
					{
						// On failure a bundled placeholder is decoded and put through the same
						// shrink step as a loaded image.
						Bitmap bitmap = BitmapFactory.decodeResource(
							view.getResources(), IdRes.reviewImagePlaceholder);
						int width = view.getMeasuredWidth();
						if (width > 0 && width < bitmap.getWidth()) {
							int height =  Product.calculateHeight(width);
							bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
						}
						image.setImageBitmap(bitmap);
						AppUtils.fadeIn(image);
					}

					@Override
					public void onLoaded (Bitmap bitmap)
					{
						int width = view.getMeasuredWidth();
						// Shrinks only when the page has a measured width below the bitmap's: a
						// 720-wide page and a 1080-wide bitmap give a 720 by
						// Product.calculateHeight(720) copy, while an unmeasured page (width 0)
						// shows the bitmap as is.
						if (width > 0 && width < bitmap.getWidth()) {
							int height =  Product.calculateHeight(width);
							bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
						}
						image.setImageBitmap(bitmap);
						AppUtils.fadeIn(image);
					}
				});

			((TextView)view.findViewById(ResourceIds.reviewCount)).setText(String.format(Locale.US,
				"レビュー件数：%d件", review.getReviewCount()));

			((TextView)view.findViewById(ResourceIds.highRatingCount)).setText(String.format(Locale.US,
				"%d人が買って良かった。", review.getHighRatingCount()));

			((TextView)view.findViewById(ResourceIds.productName)).setText(String.format(Locale.US,
				"商品名：%s", review.getProductName()));

			((TextView)view.findViewById(ResourceIds.reviewTitle)).setText(
				review.getReviewTitle());

			((TextView)view.findViewById(ResourceIds.reviewText)).setText(
				review.getReviewText());

			return view;
		}

		// DATA RECYCLING

		@ Override
		protected boolean isSameItem (PointItem item)
		{
			// Items match by position alone. The cast throws for any other PointItem type.
			return isSamePosition((ReviewItem)item);
		}

		@ Override
		protected void onRecycle ()
		{
		}

		/**
		 * The copy keeps the same position, so isSameItem matches it with the original.
		 */
		@ Override
		protected ReviewItem copy ()
		{
			return new ReviewItem(position, review, listener);
		}

		/**
		 * Compares positions alone; two items with different reviews but equal positions count as
		 * the same.
		 */
		protected boolean isSamePosition (ReviewItem item)
		{
			return (this.position == item.position);
		}
	}

}
