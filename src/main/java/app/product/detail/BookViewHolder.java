/*
 * Binds a BookFeedItem into a recycled recommendation row: brand, product name, price, discount
 * label, up to four info rows and the cover. bind tags the row with the item's position and reuses
 * a cover already stored on the item. Otherwise it blanks the row and loads the image, and the
 * callback checks the tag again before drawing. Storing the cover through setCover lets later
 * binds of the same item skip the load.
 */
package app.product.detail;

import app.config.AttrIds;
import app.config.IdRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.ProductInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class BookViewHolder extends RecommendViewHolder {
    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView authorView;
    private final TextView publisherView;
    private TextView infoView1;
    private TextView infoView2;
    private TextView infoView3;
    private TextView infoView4;
    private List infoViews;
    private ImageCacheManager imageLoader;
    private Animation fadeAnimation;

    BookViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        imageLoader = ImageCacheManager.getInstance();
        fadeAnimation = AnimationUtils.loadAnimation(context, AttrIds.fadeIn);
        coverView = (ImageView) itemView.findViewById(ResourceIds.itemCover);
        titleView = (TextView) itemView.findViewById(ResourceIds.itemTitle);
        subtitleView = (TextView) itemView.findViewById(ResourceIds.itemSubtitle);
        authorView = (TextView) itemView.findViewById(ResourceIds.itemAuthor);
        publisherView = (TextView) itemView.findViewById(ResourceIds.itemPublisher);
        infoView1 = (TextView) itemView.findViewById(ResourceIds.itemInfo1);
        infoView2 = (TextView) itemView.findViewById(ResourceIds.itemInfo2);
        infoView3 = (TextView) itemView.findViewById(ResourceIds.itemInfo3);
        infoView4 = (TextView) itemView.findViewById(ResourceIds.itemInfo4);
        // This is the fixed order of the four info rows; bindInfoRows fills them by index from the
        // icon URL list.
        infoViews = new ArrayList() {
            {
                add(infoView1);
                add(infoView2);
                add(infoView3);
                add(infoView4);
            }
        };
    }

    private void clearViews() {
        // The whole row stays invisible while its image loads, and bindBook makes it visible
        // again.
        itemView.setVisibility(View.INVISIBLE);
        titleView.setText(null);
        subtitleView.setText(null);
        authorView.setText(null);
        publisherView.setText(null);
        coverView.setImageBitmap((Bitmap) null);
        itemView.setOnClickListener((View.OnClickListener) null);
    }

    /**
     * The four text views are filled from the brand name, product name, sell price text and
     * discount label, in that order. The cover is taken from the feed item only when the flag is
     * true; otherwise the caller has already drawn it.
     */
    private void bindBook(BookFeedItem bookFeed, boolean animate) {
        ProductInfo productInfo = bookFeed.getInfo();
        titleView.setText(productInfo.getBrandName());
        subtitleView.setText(productInfo.getProductName());
        authorView.setText(productInfo.getSellPriceText());
        publisherView.setText(productInfo.getDiscountLabel());
        if (animate) {
            coverView.setImageBitmap(bookFeed.getCover());
        }
        BookFeedItem.BookClickListener bookClickListener = bookFeed.getListener();
        itemView.setOnClickListener(v -> bookClickListener.onSelect(productInfo));
        bindInfoRows(productInfo.getIconUrls());
        itemView.setVisibility(View.VISIBLE);
    }

    /**
     * With true, the placeholder is stored on the feed item and marks it loaded for later binds.
     * With false, the placeholder is only drawn, so the item stays unloaded and the next bind
     * tries the image again.
     */
    private void bindPlaceholderBook(BookFeedItem bookFeed, boolean placeholder) {
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(itemView.getResources(), IdRes.placeholderImage);
        if (placeholder) {
            bookFeed.setCover(placeholderBitmap);
        } else {
            coverView.setImageBitmap(placeholderBitmap);
        }
        bindBook(bookFeed, placeholder);
    }

    /**
     * Row i shows the i-th icon URL as text. Rows past the list's end, or every row if the list is
     * null, throw inside get and are hidden; for example, two URLs show rows 1 and 2 and hide rows
     * 3 and 4.
     */
    private void bindInfoRows(List iconUrls) {
        for (int i = 0; i < infoViews.size(); i++) {
            String iconUrl = null;
            try {
                iconUrl = (String) iconUrls.get(i);
            } catch (Exception e) {
                // no entry for this row; it stays hidden
            }
            TextView infoView = (TextView) infoViews.get(i);
            if (iconUrl == null) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(iconUrl);
            }
        }
    }

    @Override
    void bind(ProductDetailViewItem item) {
        if (!(item instanceof BookFeedItem)) {
            return;
        }
        BookFeedItem bookFeed = (BookFeedItem) item;
        Integer position = bookFeed.getPosition();
        // The tag records which item the holder currently shows, so the image callbacks can tell
        // whether the holder was rebound in the meantime.
        itemView.setTag(position);
        if (bookFeed.isLoaded()) {
            bindBook(bookFeed, true);
            return;
        }
        String imageUrl = bookFeed.getInfo().getImageUrl();
        // The image URL must be non-null; only an empty URL goes straight to the placeholder.
        if (imageUrl.isEmpty()) {
            bindPlaceholderBook(bookFeed, true);
            return;
        }
        clearViews();
        imageLoader.loadProduct(imageUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // the holder may have been rebound to another item meanwhile
                if (position != itemView.getTag()) {
                    return;
                }
                // Storing the cover first lets bindBook draw it, and it also marks the item
                // loaded.
                bookFeed.setCover(bitmap);
                bindBook(bookFeed, true);
                itemView.startAnimation(fadeAnimation);
            }

            @Override
            public void onError(Exception error) {
                // the holder may have been rebound to another item meanwhile
                if (position != itemView.getTag()) {
                    return;
                }
                bindPlaceholderBook(bookFeed, false);
                itemView.startAnimation(fadeAnimation);
            }
        });
    }
}
