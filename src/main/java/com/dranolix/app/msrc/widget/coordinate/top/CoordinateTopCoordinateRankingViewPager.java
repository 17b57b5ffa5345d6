/*
 * A looping pager of ranked snaps. setItems wraps each non-null Snap in a RankingItem numbered by
 * its position and installs a LoopPagerAdapter. Each RankingItem builds its page view and loads
 * the main image and member image asynchronously through the shared ImageCacheManager. Taps on the
 * main image or member image report the snap id or member id to the RankingListener given in
 * setItems. selectItem moves to a position, either by scrolling or by rebuilding the adapter.
 */
package com.dranolix.app.msrc.widget.coordinate.top;

import app.common.AppUtils;
import app.common.PointItem;
import app.common.LoopPagerAdapter;
import app.common.LoopViewPager;
import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.snap.Snap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranolix.app.msrc.widget.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

public class CoordinateTopCoordinateRankingViewPager extends LoopViewPager {
    public interface RankingListener {
        /**
         * スナップ画像を選択したとき
         */
        public void onPrimarySelected(String snapId);
        /**
         * ユーザー画像を選択したとき
         */
        public void onSecondarySelected(String userId);
    }
    /**
     * One ranked page. position is its 0-based rank, and it drives the shown number, the
     * first-place badge and item identity.
     */
    public class RankingItem extends PointItem {
        private final int position;
        private final Snap item;
        private final RankingListener listener;

        RankingItem(int position, Snap item, RankingListener listener) {
            this.position = position;
            this.item = item;
            this.listener = listener;
        }

        @Override
        protected RankingItem copy() {
            return new RankingItem(this.position, this.item, this.listener);
        }

        @Override
        protected boolean isSameItem(PointItem other) {
            return isSameItem((RankingItem)other);
        }
        /**
         * Identity is the rank alone, so two items at the same position count as the same page
         * even if their snaps differ.
         */
        protected boolean isSameItem(RankingItem other) {
            return this.position == other.position;
        }

        @Override
        protected View createView(Context context) {
            final View rootView = View.inflate(context, LayoutRes.coordinate_top_coordinate_ranking_item, null);

            final TextView noLabel2 = rootView.findViewById(ResourceIds.ranking_first_label);
            // The first-place label appears only on the top item, at position 0.
            noLabel2.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            final String no = String.valueOf(position + 1);
            final TextView noLabel = rootView.findViewById(ResourceIds.ranking_number);
            noLabel.setText(no);

            final CheckableImageView imageView = rootView.findViewById(ResourceIds.ranking_image);
            imageView.setOnClickListener(v -> {
                onItemClick(v);
            });

                // Both images start fully transparent and are revealed by AppUtils.fadeIn once a
                // bitmap is set.
                imageView.setAlpha(0.0f);
            // とりあえず、非同期で画像読み出し開始
            String url = item.getImage().getUrl();
            imageLoader.loadCoordinate(
                    url,
                    new ImageCacheManager.ImageCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            int width = rootView.getMeasuredWidth();
                            // Scaling happens only when the view has been measured and the bitmap
                            // is wider than the view. For example, a 1080-wide bitmap in a
                            // 540-wide view becomes 540 wide, with the height from
                            // Snap.scaleHeight(540). An unmeasured view (width 0) keeps the
                            // original bitmap.
                            if (width > 0 && width < bitmap.getWidth()) {
                                int scaledHeight = Snap.scaleHeight(width);
                                bitmap = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, false);
                            }
                            imageView.setImageBitmap(bitmap);
                            AppUtils.fadeIn(imageView);
                        }

                        @Override
                        public void onError(Exception ex) {
                            // When loading fails, the bundled no-image resource is shown instead,
                            // with the same width rule as a successful load.
                            Bitmap bitmap = BitmapFactory.decodeResource(rootView.getResources(), IdRes.no_image);
                            int width = rootView.getMeasuredWidth();
                            if (width > 0 && width < bitmap.getWidth()) {
                                int scaledHeight = Snap.scaleHeight(width);
                                bitmap = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, false);
                            }
                            imageView.setImageBitmap(bitmap);
                            AppUtils.fadeIn(imageView);
                        }
                    }
            );

            final ImageView brandImageView = rootView.findViewById(ResourceIds.ranking_member_image);
            brandImageView.setOnClickListener(v -> {
                onDetailClick(v);
            });
            brandImageView.setAlpha(0.0f);
            String logoUrl = item.getMemberImage().getThumbnailUrl();

            imageLoader.loadCoordinate(
                    logoUrl,
                    new ImageCacheManager.ImageCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            brandImageView.setImageBitmap(bitmap);
                            AppUtils.fadeIn(brandImageView);
                        }

                        @Override
                        public void onError(Exception ex) {
                            // If the member image fails, a brand image is looked up by business
                            // code. When none exists, the view is cleared and no fade runs, so it
                            // stays transparent.
                            Integer resId = BrandRegistry.lookupResourceId(item.getBusinessCode());
                            if (resId == null) {
                                brandImageView.setImageBitmap(null);
                                return;
                            }
                            Bitmap bitmap = BitmapFactory.decodeResource(rootView.getResources(), resId);
                            brandImageView.setImageBitmap(bitmap);
                            AppUtils.fadeIn(brandImageView);
                        }
                    }
            );

            final TextView dateText = rootView.findViewById(ResourceIds.ranking_date);
            dateText.setText(item.getDateText());

            final TextView brandName = rootView.findViewById(ResourceIds.ranking_brand_name);
            brandName.setText(item.getBrandName());

            final TextView userName = rootView.findViewById(ResourceIds.ranking_shop_name);
            final String name = item.getShopName();
            // An empty shop name hides its text view entirely instead of leaving a blank line.
            if (name.isEmpty()) {
                userName.setVisibility(View.GONE);
                userName.setText(null);
            } else {
                userName.setVisibility(View.VISIBLE);
                userName.setText(name);
            }

            final TextView size = rootView.findViewById(ResourceIds.ranking_size);
            size.setText(item.getSizeLabel());

            return rootView;
        }

        private void onItemClick(View v) {
            // call listener
            listener.onPrimarySelected(this.item.getId());
        }
        private void onDetailClick(View v) {
            // call listener
            listener.onSecondarySelected(this.item.getMemberId());
        }

        @Override
        protected void onBind() {
            // NOP
        }

        @Override
        protected void onRecycle() {
            // NOP
        }
    }

    class LoopingPagerAdapter extends LoopPagerAdapter {

        LoopingPagerAdapter(List items, int initialPosition, int offscreenPageLimit) {
            super(items, initialPosition, offscreenPageLimit);
        }
    }

    /**
     * A single shared loader serves both image requests of every page.
     */
    private ImageCacheManager imageLoader = ImageCacheManager.getInstance();
    private LoopingPagerAdapter pagerAdapter;
    /**
     * The RankingItem list, kept so selectItem can build a new adapter over the same pages.
     */
    private List items;

    public CoordinateTopCoordinateRankingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List items, RankingListener listener) {
        // An empty list returns early, which leaves any earlier items and adapter in place.
        if (items.isEmpty()) {
            return;
        }

        this.items = new ArrayList();
        for (Object ii : items) {
            final Snap i = (Snap)ii;
            if (i == null) {
                continue;
            }
            // Using the current list size as the rank skips the null entries without leaving gaps.
            // For example, snaps A, null, B become ranks 0 and 1.
            this.items.add(new RankingItem(this.items.size(), i, listener));
        }

        int limit;
        // Three or more pages keep two pages on each side alive; smaller sets keep one.
        if (this.items.size() >= 3) {
            limit = 2;
        } else {
            limit = 1;
        }

        this.pagerAdapter = new LoopingPagerAdapter(this.items, 0, limit);

        setOffscreenPageLimit(limit);
        setLoopingAdapter(pagerAdapter);
    }

    public void selectItem(int position, boolean smoothScroll) {
        int currentItem = getCurrentItem();
        // The adapter position is converted to a logical rank, and the difference is applied to
        // the adapter position. For example, with currentItem 7 at rank 2 and a target of 4, the
        // target becomes 9; with 5 real items it wraps to 4.
        int logicalPage = this.pagerAdapter.getRealPosition(currentItem);
        int distanceToTarget = position - logicalPage;
        int targetPosition = currentItem + distanceToTarget;

        if (targetPosition < 0) {
            targetPosition += this.pagerAdapter.getRealCount();
        } else if (targetPosition >= this.pagerAdapter.getRealCount()) {
            targetPosition -= this.pagerAdapter.getRealCount();
        }
        // If the wrapped position does not map back to the requested rank, a new adapter starting
        // at that rank is installed. This jumps without any smooth scroll.
        if (this.pagerAdapter.getRealPosition(targetPosition) != position) {
            this.pagerAdapter = new LoopingPagerAdapter(this.items, position, getOffscreenPageLimit());
            setLoopingAdapter(this.pagerAdapter);
        } else {
            setCurrentItem(targetPosition, smoothScroll);
        }
    }


}
