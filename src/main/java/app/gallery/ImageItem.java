/*
 * Pairs a Banner with its image URL, used as the load key, and with the Bitmap once loaded.
 * Instances are created only through of().
 */
package app.gallery;

import android.graphics.Bitmap;

import app.product.Banner;

public class ImageItem {
   private Bitmap bitmap;
   private final String key;
   private boolean loaded;
   private final Banner source;

   private ImageItem(Banner source, String key) {
      this.source = source;
      this.key = key;
      this.bitmap = null;
      this.loaded = false;
   }

   public static ImageItem of(Banner banner) {
      String imageUrl = banner.getImageUrl();
      return new ImageItem(banner, imageUrl);
   }

   Banner getSource() {
      return this.source;
   }

   Bitmap getBitmap() {
      return this.bitmap;
   }

   String getKey() {
      return this.key;
   }

   boolean isLoaded() {
      return this.loaded;
   }

   /**
    * Passing null still marks the item loaded, so later binds show no image instead of reloading.
    */
   void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
      this.loaded = true;
   }
}
