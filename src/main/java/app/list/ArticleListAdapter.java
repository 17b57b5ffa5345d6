/*
 * Shows Snap items as cards in a RecyclerView, alternating two card layouts by position parity.
 * onBindViewHolder hands each item to its holder's bind. bind either draws at once from a bitmap
 * already cached on the item's ImageSet, or blanks the card and requests the thumbnail from the
 * shared ImageCacheManager. The thumbnail view's tag holds the bound item's id, and every load
 * callback checks it first, so a result arriving after the holder was rebound to another item is
 * dropped. Taps are forwarded to the listener given at construction.
 */
package app.list;

import app.common.AppUtils;

import app.image.ImageCacheManager;

import app.snap.ImageSet;
import app.snap.Snap;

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

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.AttrIds;
import app.config.BrandRegistry;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleViewHolder> {

    // --- Nested: Click Listener ---------------------------------
    public interface OnItemClickListener {
        void onItemClick(Snap item);
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView authorView;
        private final ImageView iconView;
        private final ImageView thumbnailView;

        /**
         * Views are looked up once here and reused each time the holder is rebound.
         */
        ArticleViewHolder(View card){
            super(card);
            titleView = card.findViewById(ResourceIds.articleTitle);
            subtitleView = card.findViewById(ResourceIds.articleSubtitle);
            authorView = card.findViewById(ResourceIds.articleAuthor);
            iconView = card.findViewById(ResourceIds.articleIcon);
            thumbnailView =  card.findViewById(ResourceIds.articleThumbnail);
        }

        private void onItemClicked(Snap item, View view) {
            clickListener.onItemClick(item);
        }

        /**
         * Used while the thumbnail loads: INVISIBLE keeps the card's space in the list, and
         * removing the click listener stops taps on a blank card.
         */
        private void clearContent() {
            itemView.setVisibility(View.INVISIBLE);
            titleView.setText(null);
            subtitleView.setText(null);
            authorView.setText(null);
            iconView.setImageDrawable(null);
            thumbnailView.setImageBitmap(null);
            itemView.setOnClickListener(null);
        }

        /**
         * Fills the text fields, starts the member-icon load and attaches the click handler. A
         * null bitmap leaves the thumbnail view as the caller set it.
         */
        private void bindArticle(Snap item, Bitmap bitmap) {
            itemView.setVisibility(View.VISIBLE);

            titleView.setText(item.getBrandName());

            String shopName = item.getShopName();
            // An empty shop name collapses the subtitle with GONE so no blank line is left.
            if (shopName.isEmpty()) {
                subtitleView.setVisibility(View.GONE);
                subtitleView.setText(null);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(shopName);
            }

            authorView.setText(item.getSizeLabel());

            String iconUrl = item.getMemberImage().getUrl200();
            // The icon is requested on every bind, including the cached-thumbnail path.
            imageLoader.loadCoordinate(iconUrl, new ImageCacheManager.ImageCallback() {
                @Override
                public void onLoaded(Bitmap icon) {
                    // Compared against the thumbnail's tag, which bind set to this item's id;
                    // written this way, a null tag returns false instead of throwing.
                    if (!item.getId().equals(thumbnailView.getTag())) return;
                    iconView.setImageBitmap(icon);
                    AppUtils.fadeIn(iconView);
                }

                @Override
                public void onError(Exception e){
                    if (!item.getId().equals(thumbnailView.getTag())) return;
                    // On failure the icon falls back to a bundled resource for the item's business
                    // code, and is cleared when no resource is registered.
                    Integer iconId = BrandRegistry.lookupResourceId(item.getBusinessCode());
                    if (iconId == null) {
                        iconView.setImageBitmap(null);
                        return;
                    }
                    Bitmap sample = BitmapFactory.decodeResource(itemView.getResources(), iconId);
                    iconView.setImageBitmap(sample);
                    AppUtils.fadeIn(iconView);
                }
            });

            if (bitmap != null) thumbnailView.setImageBitmap(bitmap);

            itemView.setOnClickListener(view -> onItemClicked(item, view));
        }

        /**
         * The tag is set before any load starts, which is what lets the callbacks tell whether
         * this holder still shows the same item.
         */
        public void bind(Snap item){
            final String id = item.getId();
            thumbnailView.setTag(id);

            final ImageSet image = item.getImage();

            Bitmap bitmap = image.getBitmap();
            // Cached path: no request is made, and the card is drawn immediately and faded in.
            if (bitmap != null){
                bindArticle(item, bitmap);
                itemView.startAnimation(fadeAnimation);
            } else {
                clearContent();

                String thumbnailUrl = image.getUrl320();
                imageLoader.loadCoordinate(thumbnailUrl, new ImageCacheManager.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bmp){
                        // getTag is non-null here because bind set it before the request.
                        if (!thumbnailView.getTag().equals(id)) return;

                        // リサイズ
                        final int width = itemView.getMeasuredWidth();
                        // Width is 0 before the card is measured, so the image keeps its own size;
                        // it is only ever shrunk. E.g. a 320-px bitmap in a 300-px card becomes
                        // 300 wide with height Snap.scaleHeight(300).
                        if (width > 0 && width < bmp.getWidth()) {
                            bmp = Bitmap.createScaledBitmap(bmp, width, Snap.scaleHeight(width), false);
                        }

                        // Storing the scaled bitmap on the ImageSet makes the next bind of this
                        // item take the cached path.
                        image.setBitmap(bmp);
                        bindArticle(item, bmp);
                        itemView.startAnimation(fadeAnimation);
                    }

                    @Override
                    public void onError(Exception e){
                        if (!thumbnailView.getTag().equals(id)) return;

                        // On failure a bundled placeholder is shown, scaled the same way. It is
                        // not stored on the ImageSet, so a later bind requests the image again.
                        Bitmap sample = BitmapFactory.decodeResource(itemView.getResources(), IdRes.placeholderThumbnail);

                        // リサイズ
                        Bitmap resized = sample;
                        final int width = itemView.getMeasuredWidth();
                        if (width > 0 && width < sample.getWidth()) {
                            resized = Bitmap.createScaledBitmap(sample, width, Snap.scaleHeight(width), false);
                        }

                        thumbnailView.setImageBitmap(resized);
                        // null is passed so bindArticle keeps the placeholder just set instead of
                        // overwriting it.
                        bindArticle(item, null);
                        itemView.startAnimation(fadeAnimation);
                    }
                });
            }
        }
    }

    // --- Fields -------------------------------------------------
    private final LayoutInflater inflater;                  // LayoutInflater
    /**
     * Raw list; bindItem casts each element to Snap, so any other element type fails with
     * ClassCastException when bound.
     */
    private final List items;                               // データ
    private final OnItemClickListener clickListener;        // タップイベント通知
    private final Animation fadeAnimation;

    private final ImageCacheManager imageLoader;

    public ArticleListAdapter(
            Context context,
            List items,
            OnItemClickListener listener
    ){
        this.imageLoader = ImageCacheManager.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = listener;
        this.fadeAnimation = AnimationUtils.loadAnimation(context, AttrIds.fadeIn);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get type 0 and odd ones type 1, e.g. position 3 gives 1;
        // onCreateViewHolder maps these to the two card layouts.
        return (position % 2 == 0) ? 0 : 1;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
        final int layoutId;
        switch (viewType) {
            case 0:
                layoutId = LayoutRes.articleCardEven;
                break;
            case 1: layoutId = LayoutRes.articleCardOdd;
                break;
            // getItemViewType only returns 0 or 1, so this branch is reached only for a type
            // outside that range.
            default: throw new RuntimeException("定義されていないViewTypeです");
        }

        View cardView = inflater.inflate(layoutId, root, false);
        return new ArticleViewHolder(cardView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ArticleViewHolder holder, int position){
        holder.bind((Snap) items.get(position));
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position){
        bindItem(holder, position);
    }
}
