/*
 * Full-screen looping pager of product images, each page a WebView that loads one URL. setImages
 * drops null or empty URLs, maps the requested selection onto the kept list, sizes the offscreen
 * limit from the image count and installs a LoopingImageAdapter. Each ImagePage loads its URL on
 * bind until loading has finished, fades its WebView in when it completes and clears the view on
 * recycle. It also reports zoom changes to the ZoomListener given to setImages.
 */
package com.dranolix.app.msrc.widget;

import app.common.PointItem;
import app.common.LoopPagerAdapter;
import app.common.LoopViewPager;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.web.WebViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailFullScreenImageViewPager extends LoopViewPager {

	public interface ZoomListener {
		void onZoomIn();
		void onZoomStable();
	}

	public static class ImagePage extends PointItem {

		private final int position;
		private final String url;
		private final ZoomListener callback;

		/**
		 * Set when the current WebView finishes loading, so onBind stops reloading; onRecycle
		 * clears it for the next view.
		 */
		private boolean pageFinished = false;

		ImagePage(int position, String url, ZoomListener callback) {
			this.position = position;
			this.url = url;
			this.callback = callback;
		}

		private ZoomHandleWebView webView;
		/**
		 * Baseline zoom: 0 until the first positive scale arrives, then kept as the reference for
		 * later changes.
		 */
		private float scale = 0f;

		@Override
		protected void onBind() {
			if (!pageFinished) {
				webView.loadUrl(url);
			}
		}
		@Override
		protected View createView(Context context) {
			View view = View.inflate(context, LayoutRes.full_screen_image_page, null);
			webView = view.findViewById(ResourceIds.zoom_web_view);
			WebViewClient client = new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					WebViewUtils.handlePageStarted(view);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The page may have been recycled before loading finished, which leaves
					// webView null or pointing at a newer view.
					if ((webView == null) || (view != webView)) {
						return;
					}
					pageFinished = true;
					webView.animate().setDuration(500).alpha(1f).start();
				}
				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					super.onScaleChanged(view, oldScale, newScale);
					// With a baseline of 1.0, a new scale of 2.0 calls onZoomIn, 1.0 calls
					// onZoomStable and 0.8 calls neither.
					if ((Float.compare(scale, 0f) == 0) && (Float.compare(newScale, 0f) > 0)) {
						scale = newScale;
					} else if (Float.compare(scale, newScale) == 0) {
						callback.onZoomStable();
					} else if (Float.compare(scale, newScale) < 0) {
						callback.onZoomIn();
					}
				}
			};
			webView.setWebViewClient(client);
			return view;
		}

		protected boolean isSamePosition(ImagePage o) {
			return (position == o.position);
		}
		/**
		 * Pages match on position alone; the URL is not compared, and o must be an ImagePage for
		 * the cast.
		 */
		@Override
		protected boolean isSameItem(PointItem o) {
			return isSamePosition((ImagePage)o);
		}

		@Override
		protected void onRecycle() {
			webView = null;
			pageFinished = false;
		}

		/**
		 * The copy shares position, URL and callback but starts with no view, no load state and a
		 * zero scale.
		 */
		@Override
		protected ImagePage copy() {
			return new ImagePage(position, url, callback);
		}
	}

	public static class LoopingImageAdapter extends LoopPagerAdapter {
		LoopingImageAdapter(List<PointItem> realItems, int position, int offscreenPageLimit) {
			super(realItems, position, offscreenPageLimit);
		}
	}

	/**
	 * 1–6 images give a limit of 1, 7–8 give 2, 9–10 give 3 and 11 or more give 4. For example, 8
	 * images keep 2 pages alive on each side of the current one.
	 */
	private int computeOffscreenLimit(List<PointItem> realItems) {
		int count = realItems.size();
		int offscreenLimit = 1;
		if (count >= 11) {
			offscreenLimit = 4;
		} else if (count >= 9) {
			offscreenLimit = 3;
		} else if (count >= 7) {
			offscreenLimit = 2;
		}
		return offscreenLimit;
	}

	public ProductDetailFullScreenImageViewPager(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImages(List<String> urls, int selectedPosition, ZoomListener callback) {
		if (urls.isEmpty()) {
			return;
		}
		List<PointItem> images = new ArrayList<>();
		// Counts kept URLs before selectedPosition so the selection follows its image after
		// filtering. For [a, null, b] with selectedPosition 2 only a is counted, giving 1, which
		// is b's index among the kept pages.
		int keptSelected = 0;
		int index = 0;
		for (String url : urls) {
			if ((url != null) && !url.isEmpty()) {
				if (index < selectedPosition) {
					keptSelected++;
				}
				// Numbering by images.size() gives the kept pages positions 0..n-1 with no gaps.
				images.add(new ImagePage(images.size(), url, callback));
			}
			index++;
		}
		// A selectedPosition past the end falls back to the last kept image.
		if (!images.isEmpty() && (keptSelected >= images.size())) {
			keptSelected = images.size() - 1;
		}
		int offscreenPageLimit = computeOffscreenLimit(images);
		LoopingImageAdapter adapter = new LoopingImageAdapter(images, keptSelected, offscreenPageLimit);
		setOffscreenPageLimit(offscreenPageLimit);
		setLoopingAdapter(adapter);
	}
}
