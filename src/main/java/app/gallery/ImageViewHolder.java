/*
 * Binds one banner into a recycled row. A cached bitmap is shown at once. Otherwise the row is
 * hidden while ImageCacheManager loads the image by URL, which is then scaled down to the row
 * width and faded in. The banner ID kept as the row's tag lets a late load tell whether the row
 * still shows that banner.
 */
package app.gallery;

import app.image.ImageCacheManager;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.ResourceIds;
import app.product.Banner;

public class ImageViewHolder extends RecyclerView.ViewHolder {
   private final ImageView imageView;
   private final ImageCacheManager loader = ImageCacheManager.getInstance();
   private final OnItemClickListener listener;

   ImageViewHolder(View view, OnItemClickListener listener) {
      super(view);
      this.listener = listener;
      this.imageView = (ImageView)view.findViewById(ResourceIds.bannerImage);
   }

   void bind(final ImageItem item) {
      final Banner banner = item.getSource();
      final String bannerId = banner.getBannerId();
      // The tag is set before loading starts, so the load callback compares against the newest
      // binding.
      this.itemView.setTag((Object)bannerId);
      this.imageView.setOnClickListener(view -> this.onItemClicked(banner, view));
      if (item.isLoaded()) {
         this.imageView.setImageBitmap(item.getBitmap());
         this.imageView.setAlpha(1.0F);
      } else {
         // Alpha 0 hides the bitmap left from the row's previous banner until the new one fades in
         // over 800 ms.
         this.imageView.setAlpha(0.0F);
         String imageUrl = item.getKey();
         this.loader.loadBanner(imageUrl, new ImageCacheManager.ImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
               Bitmap scaled = scaleBitmap(bitmap);
               // The scaled bitmap is stored on the item even if the row has moved on, so the next
               // bind shows it without loading.
               item.setBitmap(scaled);
               // The view may have been rebound to another banner while loading.
               if (bannerId.equals(ImageViewHolder.this.itemView.getTag())) {
                  ImageViewHolder.this.imageView.setImageBitmap(scaled);
                  ImageViewHolder.this.imageView.animate().setDuration(800L).alpha(1.0F).start();
               }

            }

            // An error leaves the row transparent and the item unloaded, so the next bind tries
            // again.
            @Override
            public void onError(Exception e) {
            }
         });
      }

   }

   private void onItemClicked(Banner banner, View view) {
      this.listener.onItemClick(banner);
   }

   private Bitmap scaleBitmap(Bitmap bitmap) {
      int width = this.itemView.getMeasuredWidth();
      // An unmeasured row (width 0) or an image no wider than the row keeps the original.
      // Otherwise the output is width by width, so a 600x400 bitmap in a 468 px row becomes
      // 468x468, regardless of aspect ratio.
      if (width == 0) {
         return bitmap;
      } else if (width >= bitmap.getWidth()) {
         return bitmap;
      } else {
         return Bitmap.createScaledBitmap(bitmap, width, width, false);
      }
   }

   public interface OnItemClickListener {
      void onItemClick(Banner banner);
   }
}
