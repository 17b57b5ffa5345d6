/*
 * Shows a looping, swipeable set of images from a list of URLs. setImageUrlList turns each
 * non-null URL into an ImageItem page numbered in order, wraps the pages in a LoopPagerAdapter and
 * hands that adapter to the pager, which later asks each item for its view. Each page view starts
 * invisible and asks ImageCacheManager for its image. It then shrinks the image to the page width
 * when it is wider and fades it in. A bundled placeholder image takes its place when loading
 * fails.
 */
package com.dranolix.app.msrc.widget.coordinate.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.common.AppUtils;
import app.common.PointItem;
import app.common.LoopPagerAdapter;
import app.common.LoopViewPager;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.snap.Snap;

import java.util.ArrayList;
import java.util.List;

/**
 * スナップ詳細の画像をループ表示するViewPager
 */
public class CoordinateDetailImageViewPager extends LoopViewPager {
    public CoordinateDetailImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 画像のURL一覧を表示する
     *
     * @param imageUrls 表示する画像のURL一覧
     */
    public void setImageUrlList(List<String> imageUrls) {
        // An empty list leaves the current adapter in place. A null list throws
        // NullPointerException here.
        if (imageUrls.isEmpty()) // イメージが無ければ何もしない
            return;

        List<ImageItem> pages = new ArrayList<>();
        for (String url : imageUrls) {
            if (url == null)
                continue;

            // The index comes from pages.size(), not the loop position, so indices stay contiguous
            // when URLs are skipped: for [a, null, b] the pages get indices 0 and 1.
            pages.add(new ImageItem(pages.size(), url));
        }
        // Three or more pages keep two pages alive on each side; fewer pages keep one. The same
        // number sets both the adapter's cache size and the pager's offscreen limit. If every URL
        // was null, an adapter with no pages is still set.
        int limit = pages.size() >= 3 ? 2 : 1;
        ImagePagerAdapter adapter = new ImagePagerAdapter(pages, 0, limit);
        setOffscreenPageLimit(limit);
        setLoopingAdapter(adapter);
    }

    /**
     * 画像イメージ読み込みページアイテム
     */
    public class ImageItem extends PointItem {
        private final int pageIndex;
        private final String url;

        /**
         * コンストラクタ
         *
         * @param pageIndex ページのインデックス
         * @param url       キャッシュから読み込む画像のURL
         */
        ImageItem(int pageIndex, String url) {
            this.pageIndex = pageIndex;
            this.url = url;
        }

        @Override
        protected ImageItem copy() {
            // The copy keeps the same index, so isSameItem treats it as the same page.
            return new ImageItem(pageIndex, url);
        }

        /**
         * 重複チェック
         *
         * @param item 比較する操作項目
         * @return 重複している場合には真 - 重複していない場合には偽
         */
        @Override
        protected boolean isSameItem(PointItem item) {
            // The cast assumes the pager holds only ImageItem pages. Any other PointItem throws
            // ClassCastException.
            return isSamePage((ImageItem) item);
        }

        @Override
        protected void onBind() {
        }

        @Override
        protected void onRecycle() {
        }

        /**
         * ページのビューを生成し画像を読み込む
         *
         * @param context 表示コンテキスト
         * @return 表示ビュー
         */
        @Override
        protected View createView(Context context) {
            View view = View.inflate(context, LayoutRes.coordinate_detail_image_item, null);
            ImageView imageView = (ImageView) view.findViewById(ResourceIds.image_view);
            // The image stays fully transparent until a bitmap arrives, so fadeIn reveals the
            // image rather than an empty frame.
            imageView.setAlpha(0.0f);
            ImageCacheManager.getInstance().loadCoordinate(url, new ImageCacheManager.ImageCallback() {
                /**
                 * イメージロード　コールバック
                 * @param bitmap    ロードされたイメージ
                 */
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // The measured width is 0 before layout, and then the bitmap is shown
                    // unscaled. Example: a page 1080 wide and an image 1600 wide give a 1080-wide
                    // bitmap with height Snap.scaleHeight(1080). An 800-wide image is left as it
                    // is.
                    int w = view.getMeasuredWidth(); // 表示幅より大きい画像は縮小する
                    if (w > 0 && w < bitmap.getWidth()) {
                        int h = Snap.scaleHeight(w);
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                    }
                    imageView.setImageBitmap(bitmap);
                    AppUtils.fadeIn(imageView);
                }

                /**
                 * イメージロード　エラー　コールバック
                 *
                 * @param e Exception
                 */
                @Override
                public void onError(Exception e) {
                    // The placeholder goes through the same width rule as a loaded image, so both
                    // end up sized alike.
                    Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), IdRes.image_placeholder); // エラー時は代替画像を読み込む
                    int w = view.getMeasuredWidth(); // 表示幅より大きい画像は縮小する
                    if (w > 0 && w < bitmap.getWidth()) {
                        int h = Snap.scaleHeight(w);
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                    }
                    imageView.setImageBitmap(bitmap);
                    AppUtils.fadeIn(imageView);
                }
            });

            return view;
        }

        /**
         * ページを比較する
         *
         * @param item 比較対象のページアイテム
         * @return ページが等しい場合には真 - 等しくない場合は偽
         */
        protected boolean isSamePage(ImageItem item) {
            // Only the index is compared, so two pages with the same URL at different positions
            // are different pages.
            return pageIndex == item.pageIndex;
        }
    }

    /**
     * Adds nothing to LoopPagerAdapter; it passes the pages, the starting index and the cache size
     * straight through.
     */
    class ImagePagerAdapter extends LoopPagerAdapter {
        ImagePagerAdapter(List pages, int defaultPageIndex, int cacheSize) {
            super(pages, defaultPageIndex, cacheSize);
        }
    }
}
