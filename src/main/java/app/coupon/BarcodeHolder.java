/*
 * Fills the coupon detail row with a spaced 16-character code, the coupon title, a validity line,
 * an image loaded through ImageCacheManager, two EAN-13 barcodes and two buttons. bind takes a
 * BarcodeItem, cuts the item's code and the coupon's code into barcode contents, and starts the
 * image load, whose callback later resizes and fades in the bitmap. Button taps go back through
 * the item's BarcodeListener to the adapter's callback.
 */
package app.coupon;

import app.customer.PointCouponParser;
import app.common.AppUtils;
import app.common.DisplayUtil;
import app.config.IdRes;
import app.config.ResourceIds;
import app.config.StringRes;
import app.image.ImageCacheManager;
import app.product.Product;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * クーポンリストItemHolder
 */
public class BarcodeHolder extends DetailHolder {
    private final TextView        codeText          ; // コード表記
    private final TextView        validityText      ;
    private final TextView        titleText         ; // タイトル

    private final ImageView       image             ; // 画像表示
    private final ImageView       firstBarcode      ; // バーコード
    private final ImageView       secondBarcode     ; // バーコード

    private final LinearLayout    firstBarcodeLayout; // バーコードレイアウト
    private final LinearLayout    secondBarcodeLayout; // バーコードレイアウト

    private final Button          primaryButton     ; // ボタン
    private final Button          secondaryButton   ; // ボタン
    BarcodeHolder(@NonNull View itemView) {
        super(itemView);
        image               = itemView.findViewById(IdRes.couponDetailImage);
        codeText            = itemView.findViewById(IdRes.couponCode);
        firstBarcodeLayout  = itemView.findViewById(IdRes.firstBarcodeLayout);
        firstBarcode        = itemView.findViewById(IdRes.firstBarcode);
        titleText           = itemView.findViewById(IdRes.couponDetailTitle);
        secondBarcodeLayout = itemView.findViewById(IdRes.secondBarcodeLayout);
        secondBarcode       = itemView.findViewById(IdRes.secondBarcode);
        validityText        = itemView.findViewById(IdRes.couponValidity);
        primaryButton       = itemView.findViewById(IdRes.couponDetailPrimaryButton);
        secondaryButton     = itemView.findViewById(IdRes.couponDetailSecondaryButton);
    }

    /**
     * 項目をバインドする
     *
     */
    @Override
    public void bind(DetailListItem item) {
        // Any other item type leaves the views showing what they held before.
        if (!(item instanceof BarcodeItem)) {
            return;
        }

        BarcodeItem couponItem            = (BarcodeItem)item;
        PointCouponParser.CouponDetail coupon = couponItem.getCoupon();

        String code  = couponItem.getCode();
        // code needs at least 16 characters, or substring throws StringIndexOutOfBoundsException;
        // for example "1234567890123456" is shown as "1234 5678 9012 3456".
        codeText.setText(String.format(Locale.US, "%s", String.format(Locale.US, "%s %s %s %s", code.substring(0, 4), code.substring(4, 8), code.substring(8, 12), code.substring(12, 16))));

        String title = coupon.getCode();
        titleText.setText(title);

        // The detail text resource fills the shared format resource; CouponHolder puts its list
        // text into the same format.
        validityText.setText(String.format(Locale.US, itemView.getResources().getString(StringRes.couponTextFormat), itemView.getResources().getString(StringRes.couponDetailText)));
        // Starts fully transparent so AppUtils.fadeIn can reveal the image once it arrives.
        image.setAlpha(0.0f);

        String imageUrl = coupon.getImageUrl();
        ImageCacheManager.getInstance().loadShopCoupon(imageUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // 画像をImageViewの幅に合わせてリサイズ
                int imageViewWidth = itemView.getMeasuredWidth();
                Bitmap resizedBitmap = bitmap;

                // Only downscales, measured against the whole row's width: a zero width (not laid
                // out yet) or a bitmap no wider than the row keeps the original. For example, a
                // 1080-px bitmap in a 720-px row becomes 720 wide by Product.calculateHeight(720)
                // high, a height that ignores the bitmap's own proportions.
                if (imageViewWidth > 0 && imageViewWidth < bitmap.getWidth()) {
                    int scaledHeight = Product.calculateHeight(imageViewWidth);
                    resizedBitmap = Bitmap.createScaledBitmap(bitmap, imageViewWidth, scaledHeight, false);
                }
                image.setImageBitmap(resizedBitmap);
                AppUtils.fadeIn(image);
            }

            @Override
            public void onError(Exception e) {
                // エラー時はデフォルト画像を使用
                Bitmap defaultBitmap = BitmapFactory.decodeResource(itemView.getResources(), ResourceIds.defaultCouponImage);

                // デフォルト画像も同様にリサイズ
                int imageViewWidth = itemView.getMeasuredWidth();
                Bitmap resizedDefaultBitmap = defaultBitmap;
                // Same downscaling rule as onLoaded, applied to the bundled default image.
                if (imageViewWidth > 0 && imageViewWidth < defaultBitmap.getWidth()) {
                    int scaledHeight = Product.calculateHeight(imageViewWidth);
                    resizedDefaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, imageViewWidth, scaledHeight, false);
                }
                image.setImageBitmap(resizedDefaultBitmap);
                AppUtils.fadeIn(image);
            }
        });

        // Characters 4 to 15 of code (12 characters) become the first barcode; if encoding fails,
        // the view keeps whatever bitmap it held before.
        Bitmap firsrBarcodeBitmap = createBarcode(code.substring(4, 16), firstBarcodeLayout.getContext());
        if (firsrBarcodeBitmap != null) firstBarcode.setImageBitmap(firsrBarcodeBitmap);

        // The coupon's own code must have at least 12 characters; its first 12 become the second
        // barcode.
        Bitmap secondBarcodeBitmap = createBarcode(title.substring(0, 12), secondBarcodeLayout.getContext());
        if (secondBarcodeBitmap != null) secondBarcode.setImageBitmap(secondBarcodeBitmap);

        BarcodeItem.BarcodeListener listener = couponItem.getListener();
        // primaryButton fires onSecondary, which BarcodeAdapter routes to onBarcodeTap;
        // secondaryButton fires onPrimary, which is routed to onCouponTap.
        primaryButton.setOnClickListener(v -> {
           listener.onSecondary();
        });
        secondaryButton.setOnClickListener(v -> {
           listener.onPrimary();
        });
    }

    /**
     * Returns null instead of throwing when the encoder rejects content that EAN-13 cannot hold;
     * the bitmap is 220 by 80 dp, converted to pixels.
     */
    private Bitmap createBarcode(final String code, final Context context) {
        BarcodeEncoder barcodeWriter = new BarcodeEncoder();
        Bitmap result = null;
        try {
            result = barcodeWriter.encodeBitmap(code, BarcodeFormat.EAN_13, (int) DisplayUtil.dpToPx(220.0F, context), (int) DisplayUtil.dpToPx(80.0F, context));
        } catch (Exception e) {
            // 生成できない場合はnullを返す
        }
        return result;
    }

}
