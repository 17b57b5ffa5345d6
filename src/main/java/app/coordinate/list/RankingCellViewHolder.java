/*
 * Shows up to five ranked coordinates: a pager that holds every snap, plus five fixed slots, each
 * made of a layout and an image. bind hands the snaps to the pager, wires each of the first five
 * slots and starts its image load, then shows or hides the slots by count. Tapping a slot selects
 * that index in the pager, and the prev and next buttons step the pager by one. The pager's
 * selection callbacks are forwarded through RankingCellListener.
 */
package app.coordinate.list;

import app.image.ImageCacheManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dranolix.app.msrc.widget.CheckableConstraintLayout;
import com.dranolix.app.msrc.widget.coordinate.top.CoordinateTopCoordinateRankingViewPager;

import app.common.AppUtils;
import app.config.IdRes;
import app.config.ResourceIds;
import app.snap.Snap;

import java.util.Collections;
import java.util.List;

class RankingCellViewHolder extends CellViewHolder implements CoordinateTopCoordinateRankingViewPager.RankingListener {
    /**
     * Implemented by the adapter: onMessage gets the pager's primary selection and onItemClick
     * gets its secondary one.
     */
    interface RankingCellListener {
        void onMessage(String message);
        void onItemClick(String staffId);
    }
    private final RankingCellListener listener;
    /**
     * Shared ImageCacheManager instance, used for every slot's image load.
     */
    private final ImageCacheManager imageLoader;
    private final CheckableConstraintLayout item1;
    private final CheckableConstraintLayout item2;
    private final CheckableConstraintLayout item3;
    private final CheckableConstraintLayout item4;
    private final CheckableConstraintLayout item5;
    private final CoordinateTopCoordinateRankingViewPager pager;
    private final ImageView rankImage1;
    private final ImageView rankImage2;
    private final ImageView rankImage3;
    private final ImageView rankImage4;
    private final ImageView rankImage5;
    RankingCellViewHolder(View v, RankingCellListener listener) {
        super(v);
        this.listener = listener;
        this.imageLoader = ImageCacheManager.getInstance();
        // The prev and next buttons don't depend on the bound item, so their listeners are set
        // once here instead of in bind.
        this.pager = (CoordinateTopCoordinateRankingViewPager)v.findViewById(ResourceIds.rankingPager);
        ((ImageView)v.findViewById(ResourceIds.rankingPrevButton)).setOnClickListener((View v2) -> onPrevClick(v2));
        ((ImageView)v.findViewById(ResourceIds.rankingNextButton)).setOnClickListener((View v2) -> onNextClick(v2));
        this.item1 = (CheckableConstraintLayout) v.findViewById(ResourceIds.rankingItem1);
        this.item2 = (CheckableConstraintLayout) v.findViewById(ResourceIds.rankingItem2);
        this.item3 = (CheckableConstraintLayout) v.findViewById(ResourceIds.rankingItem3);
        this.item4 = (CheckableConstraintLayout) v.findViewById(ResourceIds.rankingItem4);
        this.item5 = (CheckableConstraintLayout) v.findViewById(ResourceIds.rankingItem5);
        this.rankImage1 = (ImageView) v.findViewById(ResourceIds.rankingImage1);
        this.rankImage2 = (ImageView) v.findViewById(ResourceIds.rankingImage2);
        this.rankImage3 = (ImageView) v.findViewById(ResourceIds.rankingImage3);
        this.rankImage4 = (ImageView) v.findViewById(ResourceIds.rankingImage4);
        this.rankImage5 = (ImageView) v.findViewById(ResourceIds.rankingImage5);
    }
    /**
     * Maps a 0-based slot index to its image. Anything outside 0–4 gives null, which bind uses to
     * skip snaps past the fifth.
     */
    private ImageView getRankImage(int index) {
        switch (index) {
            case 0: return this.rankImage1;
            case 1: return this.rankImage2;
            case 2: return this.rankImage3;
            case 3: return this.rankImage4;
            case 4: return this.rankImage5;
            default: return null;
        }
    }
    /**
     * Same mapping for the slot layouts, with null outside 0–4.
     */
    private CheckableConstraintLayout getItemLayout(int index) {
        switch (index) {
            case 0: return this.item1;
            case 1: return this.item2;
            case 2: return this.item3;
            case 3: return this.item4;
            case 4: return this.item5;
            default: return null;
        }
    }
    /**
     * Selects the slot's index in the pager and fades the slot's image in again from transparent.
     */
    private void onItemClick(int index, ImageView rankImage, View v) {
        this.pager.selectItem(index, true);
        rankImage.setAlpha(0.0f);
        AppUtils.fadeIn(rankImage);
    }
    private void onPrevClick(View v) {
        // Steps back one page from the pager's current item with animation; the next button does
        // the same forward.
        this.pager.setCurrentItem(this.pager.getCurrentItem() - 1, true);
    }
    private void onNextClick(View v) {
        this.pager.setCurrentItem(this.pager.getCurrentItem() + 1, true);
    }
    private void loadRankImage(ImageView img, Snap snap) {
        String url = snap.getImage().getUrl();
        // The URL tag marks which load the view is waiting for. If a later bind re-tags a recycled
        // view, the older callback returns early.
        img.setTag(url);
        this.imageLoader.loadCoordinate(url, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // Compares with the tag null-safely: a null URL matches only a null tag.
                if (url == null ? img.getTag() != null : !url.equals(img.getTag())) return;
                int width = RankingCellViewHolder.this.itemView.getMeasuredWidth();
                // Same downscale rule as the coordinate row: the image is scaled only when the
                // measured width is positive and narrower than the bitmap.
                Bitmap scaled = width > 0 && width < bitmap.getWidth()
                    ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                    : bitmap;
                img.setImageBitmap(scaled);
                AppUtils.fadeIn(img);
            }
            @Override
            public void onError(Exception ex) {
                if (url == null ? img.getTag() != null : !url.equals(img.getTag())) return;
                // Load errors show the bundled noImage resource, scaled the same way.
                Bitmap bitmap = BitmapFactory.decodeResource(RankingCellViewHolder.this.itemView.getResources(), IdRes.noImage);
                int width = RankingCellViewHolder.this.itemView.getMeasuredWidth();
                Bitmap scaled = width > 0 && width < bitmap.getWidth()
                    ? Bitmap.createScaledBitmap(bitmap, width, Snap.scaleHeight(width), false)
                    : bitmap;
                img.setImageBitmap(scaled);
                AppUtils.fadeIn(img);
            }
        });
    }
    private void updateVisibility(List snaps) {
        // A null list counts as zero, which hides all five slots.
        int count = snaps != null ? snaps.size() : 0;
        // Slot k is visible when there are at least k snaps. The others use INVISIBLE, so they
        // keep their space. With three snaps, slots 1–3 show and slots 4–5 are hidden.
        if (count >= 1) {
            this.item1.setVisibility(View.VISIBLE);
            this.rankImage1.setVisibility(View.VISIBLE);
        } else {
            this.item1.setVisibility(View.INVISIBLE);
            this.rankImage1.setVisibility(View.INVISIBLE);
        }
        if (count >= 2) {
            this.item2.setVisibility(View.VISIBLE);
            this.rankImage2.setVisibility(View.VISIBLE);
        } else {
            this.item2.setVisibility(View.INVISIBLE);
            this.rankImage2.setVisibility(View.INVISIBLE);
        }
        if (count >= 3) {
            this.item3.setVisibility(View.VISIBLE);
            this.rankImage3.setVisibility(View.VISIBLE);
        } else {
            this.item3.setVisibility(View.INVISIBLE);
            this.rankImage3.setVisibility(View.INVISIBLE);
        }
        if (count >= 4) {
            this.item4.setVisibility(View.VISIBLE);
            this.rankImage4.setVisibility(View.VISIBLE);
        } else {
            this.item4.setVisibility(View.INVISIBLE);
            this.rankImage4.setVisibility(View.INVISIBLE);
        }
        if (count >= 5) {
            this.item5.setVisibility(View.VISIBLE);
            this.rankImage5.setVisibility(View.VISIBLE);
        } else {
            this.item5.setVisibility(View.INVISIBLE);
            this.rankImage5.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    void bind(ListItem item) {
        if (!(item instanceof RankingItem)) {
            return;
        }
        List snaps = ((RankingItem)item).getRanking();
        // A null ranking is treated as empty, so the pager and slots are still reset.
        if (snaps == null) snaps = Collections.emptyList();
        this.pager.setItems(snaps, this);
        // rank counts from 1 and idx is the 0-based slot. idx is a fresh local on each pass, so
        // the click lambda keeps its own slot.
        int rank = 1;
        for (Object obj : snaps) {
            Snap snap = (Snap)obj;
            int idx = rank - 1;
            CheckableConstraintLayout itemLayout = getItemLayout(idx);
            // Snaps past the fifth have no slot and appear only in the pager.
            if (itemLayout == null) continue;
            ImageView rankImg = getRankImage(idx);
            if (rankImg == null) continue;
            itemLayout.setOnClickListener((View v) -> this.onItemClick(idx, rankImg, v));
            loadRankImage(rankImg, snap);
            rank++;
        }
        updateVisibility(snaps);
    }
    /**
     * Pager callbacks pass straight through: primary to onMessage, secondary to onItemClick.
     */
    @Override
    public void onPrimarySelected(String selected) {
        this.listener.onMessage(selected);
    }
    @Override
    public void onSecondarySelected(String selected) {
        this.listener.onItemClick(selected);
    }
}
