/*
 * Binds a list of Product objects into RecyclerView rows. Each row shows brand, name, price,
 * discount, an optional badge, availability tags, up to two icon-name tags and an image, plus a
 * triangle with a 1-based rank when showImages is set. A holder binds at once when the product
 * already holds a bitmap; otherwise it clears itself and asks the shared ImageCacheManager for the
 * image. Load callbacks are posted to the main-thread handler and dropped if the row's tag no
 * longer holds the product id. Clicks go to the OnItemClickListener given to the constructor.
 */
package app.adapter;

import app.common.DisplayUtil;
import app.config.AttrIds;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;
import app.config.StringIds;
import app.image.ImageCacheManager;
import app.product.AvailabilityInfo;
import app.product.Product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranolix.app.msrc.widget.TriangleView;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Loaded once in the constructor and started on a row each time an asynchronous image load
     * finishes or fails.
     */
    private Animation fadeAnimation;
    /**
     * Bound to the main looper so view updates from image callbacks run on the main thread,
     * whatever thread the loader reports on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageCacheManager imageLoader = ImageCacheManager.getInstance();
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * When false, bindItem hides the triangle and rank views instead of showing the position.
     */
    private boolean showImages;
    /**
     * Untyped; bindViewHolder casts each element to Product, so any other element type throws
     * ClassCastException when its row is bound.
     */
    private List items;

    public interface OnItemClickListener {
        void onItemClick(Product product);
    }

    /**
     * Holders are reused for different products as the list scrolls, so every bind path either
     * sets or clears the views that a previous product could have filled.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView detailView;
        private TextView firstTagView;
        private ImageView imageView;
        private TextView indexView;
        private TextView infoView;
        private TextView nameView;
        private TextView secondTagView;
        private LinearLayout tagContainer;
        private TextView titleView;
        private TriangleView triangleView;
        private TextView subtitleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ResourceIds.titleText);
            this.tagContainer = (LinearLayout) itemView.findViewById(ResourceIds.tagContainer);
            this.triangleView = (TriangleView) itemView.findViewById(ResourceIds.triangle);
            this.indexView = (TextView) itemView.findViewById(ResourceIds.indexText);
            this.imageView = (ImageView) itemView.findViewById(ResourceIds.image);
            this.nameView = (TextView) itemView.findViewById(ResourceIds.nameText);
            this.subtitleView = (TextView) itemView.findViewById(ResourceIds.subtitleText);
            this.infoView = (TextView) itemView.findViewById(ResourceIds.infoText);
            this.detailView = (TextView) itemView.findViewById(ResourceIds.detailText);
            this.firstTagView = (TextView) itemView.findViewById(ResourceIds.firstTagText);
            this.secondTagView = (TextView) itemView.findViewById(ResourceIds.secondTagText);
        }

        /**
         * Rebuilds the container from scratch on each bind, with one TextView per entry. All
         * entries share one LayoutParams: 68dp wide, wrap-content height and a 4dp bottom margin.
         * A null list leaves the container empty. Each background depends on whether that entry's
         * sale has ended.
         */
        private void bindCategories(Context context, List<AvailabilityInfo> availabilities) {
            this.tagContainer.removeAllViews();
            if (availabilities == null) {
                return;
            }
            int width = (int) DisplayUtil.dpToPx(68.0f, context);
            int marginBottom = (int) DisplayUtil.dpToPx(4.0f, context);
            int padding = (int) DisplayUtil.dpToPx(6.0f, context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -2);
            params.setMargins(0, 0, 0, marginBottom);
            for (AvailabilityInfo info : availabilities) {
                TextView tagView = new TextView(context);
                tagView.setLayoutParams(params);
                tagView.setText(info.getText());
                tagView.setTextSize(10.0f);
                tagView.setTextColor(Color.WHITE);
                tagView.setLines(1);
                tagView.setBackgroundResource(info.isSaleEnded() ? StringIds.TAG_BACKGROUND_ENDED : StringIds.TAG_BACKGROUND);
                tagView.setPadding(padding, 0, padding, 0);
                tagView.setGravity(Gravity.CENTER);
                // Text shrinks from 10 down to 6 in steps of 1.
                tagView.setAutoSizeTextTypeUniformWithConfiguration(6, 10, 1, TypedValue.COMPLEX_UNIT_SP);
                this.tagContainer.addView(tagView);
            }
        }

        /**
         * With cached true, the image view takes the bitmap stored on the product; with false, the
         * caller has already put a bitmap in the view and it is left as is. The rank shown is the
         * position plus one, so position 0 reads "1".
         */
        private void bindItem(int index, Product item, boolean cached) {
            Context context = this.itemView.getContext();
            this.itemView.setVisibility(View.VISIBLE);
            this.nameView.setText(item.getBrandName());
            this.subtitleView.setText(item.getProductName());
            this.infoView.setText(item.getPriceLabel());
            this.detailView.setText(item.getDiscountLabel());
            if (cached) {
                this.imageView.setImageBitmap(item.getImage());
            }
            this.itemView.setOnClickListener(v -> onItemClick(item, v));
            Integer badgeRes = item.getProductBadge();
            // getProductBadge holds a string resource id, which is passed to setText as such; null
            // hides the badge view entirely.
            if (badgeRes == null) {
                this.titleView.setVisibility(View.GONE);
            } else {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(badgeRes);
            }
            bindCategories(context, item.getIcsList());
            bindTags(item.getIconNames());
            if (!ItemAdapter.this.showImages) {
                this.triangleView.setVisibility(View.GONE);
                this.indexView.setVisibility(View.GONE);
                return;
            }
            this.triangleView.setVisibility(View.VISIBLE);
            this.indexView.setVisibility(View.VISIBLE);
            this.indexView.setText(String.valueOf(index + 1));
        }

        /**
         * Decodes and scales the placeholder resource on every call. When cached is true, the
         * placeholder is stored on the product and then shown by bindItem through getImage. When
         * cached is false, as on a load error, it goes only into the image view and is not given
         * to the product.
         */
        private void bindPlaceholder(int position, Product item, boolean cached) {
            Bitmap placeholder = BitmapFactory.decodeResource(this.itemView.getResources(), IdRes.placeholderImage);
            Bitmap scaled = scaleToWidth(placeholder);
            if (cached) {
                item.setImage(scaled);
            } else {
                this.imageView.setImageBitmap(scaled);
            }
            bindItem(position, item, cached);
        }

        private void bindTags(List<String> iconNames) {
            // An empty or missing first name hides both tag views, even if a second name exists.
            if (iconNames == null || iconNames.isEmpty()) {
                this.firstTagView.setVisibility(View.GONE);
                this.secondTagView.setVisibility(View.GONE);
                return;
            }
            String first = iconNames.get(0);
            if (first == null || first.isEmpty()) {
                this.firstTagView.setVisibility(View.GONE);
                this.secondTagView.setVisibility(View.GONE);
                return;
            }
            this.firstTagView.setVisibility(View.VISIBLE);
            this.firstTagView.setText(first);
            String second = null;
            // A one-element list makes get(1) throw, which leaves second null; a list like ["New"]
            // shows "New" and an invisible second tag.
            try {
                second = iconNames.get(1);
            } catch (Exception e) {
            }
            if (second == null || second.isEmpty()) {
                // INVISIBLE rather than GONE keeps the second tag's space in the layout.
                this.secondTagView.setVisibility(View.INVISIBLE);
            } else {
                this.secondTagView.setVisibility(View.VISIBLE);
                this.secondTagView.setText(second);
            }
        }

        /**
         * The product id is stored as the view tag before any loading, so callbacks from an
         * earlier bind can tell that the holder has since been given another product.
         */
        public void bind(int position, Product item) {
            String productId = item.getProductId();
            this.itemView.setTag(productId);

            if (item.isImageLoaded()) {
                bindItem(position, item, true);
                return;
            }

            String imageUrl = item.getImageUrl();
            if (imageUrl == null || imageUrl.isEmpty()) {
                bindPlaceholder(position, item, true);
                return;
            }

            // Hides the whole row and clears what a previous product left, so nothing stale shows
            // or takes clicks while the image loads.
            resetViews();
            // Requests a variant of the image by inserting "-240" before the extension, so
            // "a/b.jpg" becomes "a/b-240.jpg"; every ".jpg" in the string is replaced.
            imageUrl = imageUrl.replace(".jpg", "-240.jpg");
            ItemAdapter.this.imageLoader.loadProduct(imageUrl, new ImageCacheManager.ImageCallback() {
                // Skips everything when the row now shows another product. Otherwise it scales the
                // bitmap and stores it on the product here, then moves the view update to the main
                // thread.
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (!productId.equals(ItemViewHolder.this.itemView.getTag())) {
                        return;
                    }
                    Bitmap product = ItemViewHolder.this.scaleToWidth(bitmap);
                    item.setImage(product);
                    ItemAdapter.this.handler.post(() -> afterLoad(position, item));
                }

                @Override
                public void onError(Exception e) {
                    ItemAdapter.this.handler.post(() -> afterError(position, item));
                }

                // Checks the tag again because the holder may be rebound between the post and this
                // run, then binds from the stored bitmap and fades the row in.
                private void afterLoad(int position, Product item) {
                    if (!productId.equals(ItemViewHolder.this.itemView.getTag())) {
                        return;
                    }
                    ItemViewHolder.this.bindItem(position, item, true);
                    ItemViewHolder.this.itemView.startAnimation(ItemAdapter.this.fadeAnimation);
                }

                // Same check as afterLoad; then shows the placeholder in the view only, without
                // storing it on the product.
                private void afterError(int position, Product item) {
                    if (!productId.equals(ItemViewHolder.this.itemView.getTag())) {
                        return;
                    }
                    ItemViewHolder.this.bindPlaceholder(position, item, false);
                    ItemViewHolder.this.itemView.startAnimation(ItemAdapter.this.fadeAnimation);
                }
            });
        }

        private void onItemClick(Product item, View view) {
            ItemAdapter.this.listener.onItemClick(item);
        }

        /**
         * Leaves the category and icon tags as they were; bindItem resets them when it runs.
         */
        private void resetViews() {
            this.itemView.setVisibility(View.INVISIBLE);
            this.nameView.setText(null);
            this.subtitleView.setText(null);
            this.infoView.setText(null);
            this.detailView.setText(null);
            this.imageView.setImageBitmap(null);
            this.itemView.setOnClickListener(null);
            this.titleView.setText(null);
            this.titleView.setVisibility(View.GONE);
            this.triangleView.setVisibility(View.GONE);
            this.indexView.setVisibility(View.GONE);
        }

        /**
         * Returns the bitmap unchanged while the row has no measured width (0) or when the bitmap
         * is no wider than the row, so images are only shrunk. Otherwise the new height comes from
         * Product.calculateHeight for the new width, not from the bitmap's own proportions. A
         * 480-pixel-wide bitmap in a 360-pixel row becomes 360 by calculateHeight(360), scaled
         * without filtering.
         */
        private Bitmap scaleToWidth(Bitmap bitmap) {
            int width = this.itemView.getMeasuredWidth();
            if (width == 0) {
                return bitmap;
            }
            int originalWidth = bitmap.getWidth();
            if (width >= originalWidth) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, width, Product.calculateHeight(width), false);
        }
    }

    /**
     * The listener is called on every row click; the animation is shared by all holders.
     */
    public ItemAdapter(Context context, List items, boolean showImages, OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showImages = showImages;
        this.listener = listener;
        this.fadeAnimation = AnimationUtils.loadAnimation(context, AttrIds.ITEM_ANIMATION);
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position, (Product) this.items.get(position));
    }

    /**
     * Inflates without attaching to the parent, since RecyclerView attaches the row itself. Every
     * holder made here is an ItemViewHolder, which the cast in onBindViewHolder relies on.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(LayoutRes.productItem, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }
}
