/*
 * Image-cache callback for one ImageView in CartItemDialog that posts both outcomes to the
 * dialog's main-thread handler: a loaded bitmap is set on the view, and an error shows the
 * dialog's placeholder image.
 */
package app.cart.dialog;

import app.image.ImageCacheManager;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageLoadCallback implements ImageCacheManager.ImageCallback {
   final CartItemDialog cartItemDialog;
   final ImageView imageView;

    ImageLoadCallback(CartItemDialog dialog, ImageView image) {
        cartItemDialog = dialog;
        imageView = image;
    }

    @Override
    public void onError(Exception e) {
        cartItemDialog.handler.post(() -> showFallback(imageView));
    }

    private void showFallback(ImageView view) {
        CartItemDialog.showPlaceholder(cartItemDialog, view);
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        cartItemDialog.handler.post(() -> setBitmap(imageView, bitmap));
    }

    private static void setBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
