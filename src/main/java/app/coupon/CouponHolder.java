/*
 * Binds one coupon list row: the validity start and end dates, the description as title, a fixed
 * discount text, a cached thumbnail and a use button. bind accepts only a CouponItem, fills the
 * text views at once and starts an ImageCacheManager load whose callback resizes and fades in the
 * thumbnail. The use button forwards to the item's ClickListener.
 */
package app.coupon;

import app.customer.PointCouponParser;
import app.common.AppUtils;
import app.common.DateUtils;
import app.config.IdRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.image.ImageCacheManager;
import app.product.Product;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * クーポンリストItemHolder
 */
public class CouponHolder extends ItemHolder {
    private final TextView        startDate         ; // クーポン開始日
    private final TextView        endDate           ; // クーポン終了日

    private final TextView        title             ; // タイトル

    private final TextView        discount          ;

    private final ImageView       thumbnail         ; // 画像表示

    private final Button          useButton         ; // 利用ボタン

    CouponHolder(@NonNull View itemView) {
        super(itemView);
        thumbnail         = itemView.findViewById(IdRes.couponImage);
        startDate         = itemView.findViewById(IdRes.couponStartDate);
        endDate           = itemView.findViewById(IdRes.couponEndDate);
        title             = itemView.findViewById(IdRes.couponTitle);
        discount          = itemView.findViewById(IdRes.couponDiscount);
        useButton         = itemView.findViewById(IdRes.couponUseButton);
    }

    /**
     * 項目をバインドする
     *
     */
    @Override
    public void bind(ListItem item) {
        // Items of another type are ignored, leaving the row's previous content.
        if (!(item instanceof CouponItem)) {
            return;
        }

        CouponItem couponItem            = (CouponItem)item;
        PointCouponParser.CouponDetail coupon = couponItem.getCoupon();
        // Both dates are formatted by DateUtils with the same year, month and day pattern using
        // Japanese unit characters.
        startDate.setText(DateUtils.formatDate(coupon.getValidityFrom(), "yyyy年MM月dd日"));
        endDate.setText(DateUtils.formatDate(coupon.getValidityTo() , "yyyy年MM月dd日"));
        title.setText(coupon.getDescription());
        // The list text resource fills the shared coupon format, so every row shows the same
        // discount wording.
        discount.setText(String.format(Locale.US, itemView.getResources().getString(StringRes.couponTextFormat), itemView.getResources().getString(StringRes.couponListText)));
        // Stays hidden until the image callback fades it in.
        thumbnail.setAlpha(0.0f);
        String imageUrl = coupon.getImageUrl();
        ImageCacheManager.getInstance().loadShopCoupon(imageUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // 画像をImageViewの幅に合わせてリサイズ
                int imageViewWidth = itemView.getMeasuredWidth();
                Bitmap resizedBitmap = bitmap;

                // Scales only when the row has been measured (width above 0) and the bitmap is
                // wider than the row. The new height comes from Product.calculateHeight of the row
                // width, not from the bitmap's aspect ratio; for example, an 800-px bitmap in a
                // 600-px row becomes 600 by calculateHeight(600).
                if (imageViewWidth > 0 && imageViewWidth < bitmap.getWidth()) {
                    int scaledHeight = Product.calculateHeight(imageViewWidth);
                    resizedBitmap = Bitmap.createScaledBitmap(bitmap, imageViewWidth, scaledHeight, false);
                }
                thumbnail.setImageBitmap(resizedBitmap);
                AppUtils.fadeIn(thumbnail);
            }

            @Override
            public void onError(Exception e) {
                // エラー時はデフォルト画像を使用
                Bitmap defaultBitmap = BitmapFactory.decodeResource(itemView.getResources(), ResourceIds.defaultCouponImage);

                // デフォルト画像も同様にリサイズ
                int imageViewWidth = itemView.getMeasuredWidth();
                Bitmap resizedDefaultBitmap = defaultBitmap;
                // Same rule for the fallback image, so a failed load still ends with a visible,
                // faded-in picture.
                if (imageViewWidth > 0 && imageViewWidth < defaultBitmap.getWidth()) {
                    int scaledHeight = Product.calculateHeight(imageViewWidth);
                    resizedDefaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, imageViewWidth, scaledHeight, false);
                }
                thumbnail.setImageBitmap(resizedDefaultBitmap);
                AppUtils.fadeIn(thumbnail);
            }
        });

        CouponItem.ClickListener listener = couponItem.getListener();
        // The listener is set again on each bind, so a recycled row calls the listener of the item
        // it currently shows.
        useButton.setOnClickListener(v -> {
           listener.onClick();
        });
    }

}
