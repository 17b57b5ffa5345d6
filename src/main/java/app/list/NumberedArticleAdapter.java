/*
 * Shows Member items as numbered cards in a RecyclerView, each with a thumbnail and an optional
 * rank number. bindItem computes the displayed number from the page offset and the position. bind
 * then either draws from a bitmap already cached on the item's MemberImage, or blanks the card and
 * fetches the 640-size image through the shared ImageCacheManager. The thumbnail view's tag
 * carries the bound item's id, so callbacks that arrive for a rebound holder are ignored. Taps are
 * passed to the click listener given at construction.
 */
package app.list;

import app.image.ImageCacheManager;

import app.snap.Member;
import app.snap.MemberImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class NumberedArticleAdapter extends RecyclerView.Adapter<NumberedArticleAdapter.NumberedArticleViewHolder> {

    // --- Nested: Click Listener ---------------------------------
    public interface OnCardClickListener {
        void onItemClick(Member item);
    }

    class NumberedArticleViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout rootLayout;
        private final TextView indexView;
        private final ImageView thumbnailView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView authorView;

        NumberedArticleViewHolder(View card) {
            super(card);
            rootLayout = card.findViewById(ResourceIds.numberedIndexContainer);
            indexView = card.findViewById(ResourceIds.numberedIndex);
            thumbnailView = card.findViewById(ResourceIds.numberedThumbnail);
            titleView = card.findViewById(ResourceIds.numberedTitle);
            subtitleView = card.findViewById(ResourceIds.numberedSubtitle);
            authorView = card.findViewById(ResourceIds.numberedAuthor);
        }

        private void onItemClicked(Member item, View view) {
            clickListener.onItemClick(item);
        }

        /**
         * Blanks the card while the image loads; the index container follows showIndex but uses
         * INVISIBLE rather than GONE here.
         */
        private void clearContent() {
            itemView.setVisibility(View.INVISIBLE);
            if (showIndex) {
                rootLayout.setVisibility(View.VISIBLE);
            } else {
                rootLayout.setVisibility(View.INVISIBLE);
            }
            indexView.setText(null);
            thumbnailView.setImageBitmap(null);
            titleView.setText(null);
            subtitleView.setText(null);
            authorView.setText(null);
            itemView.setOnClickListener(null);
        }

        /**
         * position is the display number already computed by bindItem, not the adapter position.
         */
        private void bindArticle(Member item, int position, Bitmap bitmap) {
            itemView.setVisibility(View.VISIBLE);

            if (showIndex){
                rootLayout.setVisibility(View.VISIBLE);
                indexView.setText(String.valueOf(position));
            } else {
                // GONE removes the index container from the layout, unlike the INVISIBLE used in
                // clearContent.
                rootLayout.setVisibility(View.GONE);
            }

            // A null bitmap leaves whatever the caller already put in the thumbnail view.
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
            }

            titleView.setText(item.getBrandName());

            String shopName = item.getShopName();
            if (shopName.isEmpty()) {
                subtitleView.setVisibility(View.GONE);
                subtitleView.setText(null);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(shopName);
            }

            authorView.setText(item.getSizeLabel());

            itemView.setOnClickListener(view -> onItemClicked(item, view));
        }

        /**
         * The tag is set before the load starts so the callbacks can detect a holder rebound to
         * another item.
         */
        public void bind(Member item, int position) {
            final String id = item.getId();
            thumbnailView.setTag(id);

            final MemberImage image = item.getImage();

            Bitmap bitmap = image.getBitmap();
            // The cached path binds without the fade animation, unlike both load callbacks.
            if (bitmap != null){
                bindArticle(item, position, bitmap);
            } else {
                clearContent();

                String thumbnailUrl = image.getUrl640();
                imageLoader.loadCoordinate(thumbnailUrl, new ImageCacheManager.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bmp) {
                        if (!thumbnailView.getTag().equals(id)) return;

                        // The downloaded bitmap is stored unscaled on the MemberImage, so the next
                        // bind of this item skips the request.
                        image.setBitmap(bmp);

                        bindArticle(item, position, bmp);
                        itemView.startAnimation(fadeAnimation);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (!thumbnailView.getTag().equals(id)) return;

                        // On failure the thumbnail falls back to a bundled image for the item's
                        // business code, or is cleared when none is registered.
                        Integer iconId = BrandRegistry.lookupResourceId(item.getBusinessCode());

                        // サムネイル
                        if (iconId != null) {
                            Bitmap sample = BitmapFactory.decodeResource(itemView.getResources(), iconId);

                            // リサイズ
                            Bitmap resized = sample;
                            final int width = itemView.getMeasuredWidth();
                            // The image is scaled to a width-by-width square only when the
                            // measured card is narrower than it; width 0 before layout keeps it
                            // unscaled. E.g. width 280 and a 400-px image give 280×280.
                            if (width > 0 && width < sample.getWidth()) {
                                resized = Bitmap.createScaledBitmap(sample, width, width, false);
                            }

                            thumbnailView.setImageBitmap(resized);
                        } else {
                            thumbnailView.setImageBitmap(null);
                        }

                        // null keeps the fallback image just set on the thumbnail.
                        bindArticle(item, position, null);
                        itemView.startAnimation(fadeAnimation);
                    }
                });
            }
        }
    }

    // --- Fields -------------------------------------------------
    private final Integer pageOffset;
    private final LayoutInflater inflater;                  // LayoutInflater
    private final List items;                               // データ
    private final OnCardClickListener clickListener;        // タップイベント通知
    /**
     * Unboxed in the holder methods, so it must not be null.
     */
    private final Boolean showIndex;
    private final Animation fadeAnimation;

    private final ImageCacheManager imageLoader;

    public NumberedArticleAdapter(
            Context context,
            Integer offset,
            List items,
            Boolean showIndex,
            OnCardClickListener listener
    ) {
        this.pageOffset = offset;
        this.imageLoader = ImageCacheManager.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showIndex = showIndex;
        this.clickListener = listener;
        this.fadeAnimation = AnimationUtils.loadAnimation(context, AttrIds.fadeIn);
    }

    @Override
    public NumberedArticleViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        final int layoutId = LayoutRes.numberedArticleCard;
        View cardView = inflater.inflate(layoutId, root, false);
        return new NumberedArticleViewHolder(cardView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(NumberedArticleViewHolder holder, int position) {
        // The display number is pageOffset*4 + position + 1: with offset 2, position 0 shows 9 and
        // position 3 shows 12.
        holder.bind((Member) items.get(position), (pageOffset * 4) + position + 1);
    }

    @Override
    public void onBindViewHolder(NumberedArticleViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
