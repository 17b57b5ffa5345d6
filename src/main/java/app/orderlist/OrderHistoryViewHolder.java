/*
 * Fills one purchase history cell from an OrderHistoryItem. The constructor looks up the child
 * views once. bind runs on every recycle: it resets the click listener and visibility of each view
 * it touches, then starts an asynchronous image load whose callback scales the bitmap to the cell
 * width and fades it in. Image and review link taps are passed to the adapter through
 * OrderHistoryActionListener.
 */
package app.orderlist;

import app.common.DateUtils;
import app.common.AppUtils;
import app.config.IdRes;
import app.config.ResourceIds;
import app.image.ImageCacheManager;
import app.product.Product;
import app.product.PurchaseItem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * POJOを画面向けのViewに変換する、購入履歴セルのViewHolder
 * App-specific Java object into UI-friendly View
 */
class OrderHistoryViewHolder extends BaseViewHolder {
    private final OrderHistoryActionListener listener;
    private final ImageView imageView;
    private final TextView brandLabel;
    private final TextView shopLabel;
    private final TextView colorLabel;
    private final TextView sizeLabel;
    private final TextView priceLabel;
    private final TextView amountLabel;
    private final TextView quantityLabel;
    private final TextView itemNameLabel;
    private final TextView reviewLinkLabel;
    private final TextView purchaseDateLabel;


    /**
     * Each child view is looked up once here, so bind does no repeated searches.
     */
    OrderHistoryViewHolder(View view, OrderHistoryActionListener listener) {
        super(view);
        this.listener = listener;
        imageView = view.findViewById(ResourceIds.orderImage);
        priceLabel = view.findViewById(ResourceIds.priceLabel);
        purchaseDateLabel = view.findViewById(ResourceIds.purchaseDateLabel);
        brandLabel = view.findViewById(ResourceIds.brandLabel);
        shopLabel = view.findViewById(ResourceIds.shopLabel);
        colorLabel = view.findViewById(ResourceIds.colorLabel);
        sizeLabel = view.findViewById(ResourceIds.sizeLabel);
        amountLabel = view.findViewById(ResourceIds.amountLabel);
        quantityLabel = view.findViewById(ResourceIds.quantityLabel);
        itemNameLabel = view.findViewById(ResourceIds.itemNameLabel);
        reviewLinkLabel = view.findViewById(ResourceIds.reviewLinkLabel);
    }

    interface OrderHistoryActionListener {
        void onLinkClicked(String url);

        void onImageClicked(String productId);
    }

    /**
     * Static accessor the anonymous image callback uses to reach the image view.
     */
    static ImageView getImageView(OrderHistoryViewHolder viewHolder) {
        return viewHolder.imageView;
    }

    private void onImageClick(String productId, View view) {
        this.listener.onImageClicked(productId);
    }

    private void onLinkClick(String url, View view) {
        this.listener.onLinkClicked(url);
    }

    @Override
    void bind(ListItem item) {
        // A footer or any other row bound here is left unchanged.
        if (!(item instanceof OrderHistoryItem)) {
            return;
        }

        PurchaseItem purchaseItem = ((OrderHistoryItem)item).getItem();
        final String productSku = purchaseItem.getFormattedSizeCode();

        // suppressValueが0の場合のみ、商品画像のタップ操作を有効にする
        Integer suppressValue = purchaseItem.getSuppressValue();
        // A null or any nonzero value clears the listener, so a recycled cell does not keep the
        // tap handler of its previous item.
        if (suppressValue != null && suppressValue == 0) {
            this.imageView.setOnClickListener((v) -> onImageClick(productSku, v));
        } else {
            this.imageView.setOnClickListener(null);
        }

        // 商品レビューリンクに下線を設定
        reviewLinkLabel.setPaintFlags(reviewLinkLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final Date purchaseDate = DateUtils.parseDate(purchaseItem.getPurchaseDateText(), "yyyy-MM-dd");
        final Date today = new Date();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // The limit is now minus 30 days, including the current time of day.
        calendar.add(Calendar.DATE, -30);
        final Date reviewLimitDay = calendar.getTime();
        final String reviewUrl = purchaseItem.getReviewUrl();

        // The parsed purchase date sits at midnight. A purchase dated 29 days ago is after the
        // limit and shows the link, while one dated exactly 30 days ago is before it and hides the
        // link. A null review URL always hides the link.
        if (purchaseDate.after(reviewLimitDay) && reviewUrl != null) {
            reviewLinkLabel.setVisibility(View.VISIBLE);
            this.reviewLinkLabel.setOnClickListener((v) -> onLinkClick(reviewUrl, v));
        } else {
            reviewLinkLabel.setVisibility(View.GONE);
        }

        purchaseDateLabel.setText(purchaseItem.getPurchaseDateSlashed());
        brandLabel.setText(purchaseItem.getBrandName());
        shopLabel.setText(purchaseItem.getShopName());
        colorLabel.setText(purchaseItem.getItemColor());
        sizeLabel.setText(purchaseItem.getItemSize());
        amountLabel.setText(purchaseItem.getAmount());
        quantityLabel.setText(purchaseItem.getQuantity());
        itemNameLabel.setText(purchaseItem.getItemName());

        Integer maxQuantity = purchaseItem.getMaxQuantity();
        // A null value hides the label, so no value from a recycled cell stays visible.
        if (maxQuantity == null) {
            priceLabel.setVisibility(View.GONE);
        } else {
            priceLabel.setVisibility(View.VISIBLE);
            priceLabel.setText(maxQuantity);
        }

        // The image stays hidden until the load callback sets a bitmap and fades it in.
        this.imageView.setAlpha(0.0F);
        String imageUrl = purchaseItem.getItemUrl();
        final String imageUrlTemp = imageUrl;

        ImageCacheManager.getInstance().loadProduct(imageUrlTemp, new ImageCacheManager.ImageCallback() {
            @Override
            public void onError(Exception error) {
                // When the load fails, the bundled placeholder is shown instead, scaled the same
                // way as a loaded image.
                int resID = IdRes.placeholderImage;
                Bitmap placeholderImage = BitmapFactory.decodeResource(itemView.getResources(), resID);
                Bitmap newBitmap = placeholderImage;
                int viewWidth = OrderHistoryViewHolder.this.itemView.getMeasuredWidth();
                // Scaling only shrinks. A measured width of 0, meaning the cell is not yet laid
                // out, or a width at least as wide as the bitmap keeps the original.
                if (viewWidth > 0 && viewWidth < placeholderImage.getWidth()) {
                    newBitmap = Bitmap.createScaledBitmap(placeholderImage, viewWidth, Product.calculateHeight(viewWidth), false);
                }
                getImageView(OrderHistoryViewHolder.this).setImageBitmap(newBitmap);
                AppUtils.fadeIn(getImageView(OrderHistoryViewHolder.this));
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                Bitmap newBitmap = bitmap;
                int viewWidth = OrderHistoryViewHolder.this.itemView.getMeasuredWidth();
                // Example: a 300 px wide cell and a 480 px wide bitmap give a 300 px wide copy
                // whose height comes from Product.calculateHeight(300).
                if (viewWidth > 0 && viewWidth < bitmap.getWidth()) {
                    newBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, Product.calculateHeight(viewWidth), false);
                }
                getImageView(OrderHistoryViewHolder.this).setImageBitmap(newBitmap);
                AppUtils.fadeIn(getImageView(OrderHistoryViewHolder.this));
            }
        });
    }
}
