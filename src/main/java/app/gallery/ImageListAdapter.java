/*
 * Feeds ImageItem entries into a RecyclerView as square banner thumbnails sized from the screen
 * width. It passes each tap to the listener through ImageViewHolder.
 */
package app.gallery;

import app.common.DisplayUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.config.LayoutRes;

public class ImageListAdapter extends RecyclerView.Adapter {
   private final int thumbWidth;
   private final LayoutInflater inflater;
   private final ImageViewHolder.OnItemClickListener clickListener;

   private List items;

   public ImageListAdapter(Context context, ImageViewHolder.OnItemClickListener listener) {
      // Half the screen width minus 24 dp, truncated to int. For example, if dpToPx returns 72 on
      // a 1080 px screen, the result is 540 - 72 = 468 px per side.
      this.thumbWidth = (int)(DisplayUtil.getScreenSize(context).x / 2 - DisplayUtil.dpToPx(24.0F, context));
      this.inflater = LayoutInflater.from(context);
      this.clickListener = listener;
      this.items = new ArrayList();
   }

   private ImageItem getItem(int position) {
      return (ImageItem)this.items.get(position);
   }

   public void bindItemAt(ImageViewHolder holder, int position) {
      holder.bind(this.getItem(position));
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(LayoutRes.bannerItem, parent, false);
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // Setting both width and height makes every cell square, whatever sizes the layout file
      // gives.
      layoutParams.width = this.thumbWidth;
      layoutParams.height = this.thumbWidth;
      return new ImageViewHolder(view, this.clickListener);
   }

   public void setItems(List items) {
      // The list is kept by reference and every row is rebound. It must hold ImageItem objects, or
      // getItem's cast fails.
      this.items = items;
      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindItemAt((ImageViewHolder)holder, position);
   }
}
