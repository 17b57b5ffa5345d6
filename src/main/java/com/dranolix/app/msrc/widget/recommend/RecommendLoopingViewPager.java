/*
 * Splits a product list into fixed-size pages shown in a looping pager, each page a horizontal
 * RecyclerView row that does not scroll. setItems groups products into RecommendPage objects and
 * passes them to a LoopingAdapter; each page builds its row in createView and hands its slice to a
 * RecommendPageAdapter. That adapter sizes cells from the screen width and binds them through
 * RecommendItemViewHolder, which shows a stored bitmap or placeholder, or starts an image load and
 * fills the cell when it arrives. Cell clicks go to the OnItemClickListener passed to setItems.
 */
package com.dranolix.app.msrc.widget.recommend;

import app.common.DisplayUtil;
import app.common.PointItem;
import app.common.LoopPagerAdapter;
import app.common.LoopViewPager;
import app.image.ImageCacheManager;
import app.product.ProductInfo;

import app.config.AttrIds;
import app.config.IdRes;
import app.config.LayoutRes;
import app.config.ResourceIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecommendLoopingViewPager extends LoopViewPager {

  public RecommendLoopingViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Null products are skipped and the rest are cut into pages of itemsPerPage, with a shorter last
   * page for the remainder; 7 products at 3 per page give pages of 3, 3 and 1 with indices 0, 1
   * and 2. An empty list returns at once without touching the current adapter.
   */
  public void setItems(List<ProductInfo> productInfos, OnItemClickListener listener, int itemsPerPage) {
    if(productInfos.isEmpty()) { return; }
    List<RecommendPage> loopPageItems = new ArrayList<>();
    List<ProductInfo> itemBuffer = new ArrayList<>();
    for (ProductInfo productInfo : productInfos) {
      if(productInfo == null) { continue; }
      itemBuffer.add(productInfo);
      if(itemBuffer.size() < itemsPerPage) { continue; }
      // The buffer is copied because it is cleared and reused for the next page; the page index is
      // the count of pages built so far.
      loopPageItems.add(new RecommendPage(loopPageItems.size(), new ArrayList<>(itemBuffer), listener, itemsPerPage));
      itemBuffer.clear();
    }
    if(!itemBuffer.isEmpty()) { loopPageItems.add(new RecommendPage(loopPageItems.size(), new ArrayList<>(itemBuffer), listener, itemsPerPage)); }

    final int offSet = 0;
    // Three or more pages keep two offscreen pages alive, fewer keep one; the same value goes to
    // both the adapter and the pager.
    final int offScreenPageLimit = loopPageItems.size() >= 3 ? 2 : 1;
    LoopingAdapter loopingAdapter = new LoopingAdapter(loopPageItems, offSet, offScreenPageLimit);
    setOffscreenPageLimit(offScreenPageLimit);
    setLoopingAdapter(loopingAdapter);
  }

  public interface OnItemClickListener {
    void onItemClick(ProductInfo productInfo);
  }

  public static class LoopingAdapter extends LoopPagerAdapter {
    LoopingAdapter(List loopPageItems, int offSet, int offScreenPageLimit) {
      super(loopPageItems, offSet, offScreenPageLimit);
    }
  }

  /**
   * One page of the pager. It keeps its product slice and builds its RecyclerView row only in
   * createView; pages are identified by pageIndex alone.
   */
  public static class RecommendPage extends PointItem {
    private RecommendPageAdapter adapter;
    private RecyclerView recyclerView;
    private final int pageIndex;
    private final List<ProductInfo> items;
    private final OnItemClickListener listener;
    private final int itemsPerPage;

    RecommendPage(int pageIndex, List<ProductInfo> items, OnItemClickListener listener, int itemsPerPage) {
      this.pageIndex = pageIndex;
      this.items = items;
      this.listener = listener;
      this.itemsPerPage = itemsPerPage;
    }

    @Override protected View createView(Context context) {
      View pageView = View.inflate(context, LayoutRes.recommendPage, null);
      recyclerView = pageView.findViewById(ResourceIds.recommendRecyclerView);
      adapter = new RecommendPageAdapter(context, itemsPerPage);
      // The row is laid out horizontally but never scrolls by itself, so every cell must fit the
      // width computed in the adapter.
      LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
        @Override public boolean canScrollHorizontally() { return false; }
      };
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      recyclerView.setHasFixedSize(false);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);

      adapter.setItems(items);

      return pageView;
    }

    @Override protected void onBind() {

    }

    /**
     * Drops the view references; a later createView builds a fresh RecyclerView and adapter.
     */
    @Override protected void onRecycle() {
      adapter = null;
      recyclerView = null;
    }

    /**
     * Assumes the other item is a RecommendPage; two pages match when their indices are equal,
     * whatever their products.
     */
    @Override protected boolean isSameItem(PointItem loopPageItem) {
      return hasSameIndex((RecommendPage) loopPageItem);
    }

    /**
     * The copy shares the same product list and listener rather than duplicating them.
     */
    @Override protected RecommendPage copy() {
      return new RecommendPage(pageIndex, items, listener, itemsPerPage);
    }

    protected boolean hasSameIndex(RecommendPage page) {
      return pageIndex == page.pageIndex;
    }

    class RecommendItemViewHolder extends RecyclerView.ViewHolder {
      RecommendItemViewHolder(View view) {
        super(view);
        Context ctx = view.getContext();
        imageLoader = ImageCacheManager.getInstance();
        fadeInAnimation = AnimationUtils.loadAnimation(ctx, AttrIds.fadeIn);

        imageView = view.findViewById(ResourceIds.recommendItemImage);
        titleView = view.findViewById(ResourceIds.recommendItemTitle);
        subtitleView = view.findViewById(ResourceIds.recommendItemSubtitle);
        priceView = view.findViewById(ResourceIds.recommendItemPrice);
        brandView = view.findViewById(ResourceIds.recommendItemBrand);
        tagView1 = view.findViewById(ResourceIds.recommendItemTag1);
        tagView2 = view.findViewById(ResourceIds.recommendItemTag2);
        tagView3 = view.findViewById(ResourceIds.recommendItemTag3);
        tagView4 = view.findViewById(ResourceIds.recommendItemTag4);
      }

      private final ImageCacheManager imageLoader;
      private final Animation fadeInAnimation;

      private final ImageView imageView;
      private final TextView titleView;
      private final TextView subtitleView;
      private final TextView priceView;
      private final TextView brandView;
      private final TextView tagView1;
      private final TextView tagView2;
      private final TextView tagView3;
      private final TextView tagView4;

      private static void onItemClicked(OnItemClickListener listener, ProductInfo productInfo, View v) {
        listener.onItemClick(productInfo);
      }

      /**
       * INVISIBLE rather than GONE keeps the cell's width in the row. Tag views are not reset
       * here.
       */
      private void clearItem() {
        itemView.setVisibility(View.INVISIBLE);
        titleView.setText(null);
        subtitleView.setText(null);
        priceView.setText(null);
        brandView.setText(null);
        imageView.setImageBitmap(null);
        itemView.setOnClickListener(null);
      }

      /**
       * prepared true means the product already holds the bitmap to show; false leaves the image
       * view as the caller set it. The click listener captures this product, so a rebound cell
       * reports its new product.
       */
      private void bindItemData(ProductInfo item, OnItemClickListener listener, final boolean prepared) {
        titleView.setText(item.getBrandName());
        subtitleView.setText(item.getProductName());
        priceView.setText(item.getSellPriceText());
        brandView.setText(item.getDiscountLabel());
        if(prepared) {
          imageView.setImageBitmap(item.getBitmap());
        }

        itemView.setOnClickListener(v -> onItemClicked(listener, item, v));

        bindTags(item.getIconUrls());

        itemView.setVisibility(VISIBLE);
      }

      /**
       * Decodes the placeholder resource. When prepared, it is stored on the product and shown
       * through bindItemData; otherwise it is shown directly and the product is not given it.
       */
      private void bindPlaceholder(ProductInfo item, OnItemClickListener listener, final boolean prepared) {
        Bitmap bitmap = BitmapFactory.decodeResource(itemView.getResources(), IdRes.recommendPlaceholder);
        if(prepared) {
          item.setBitmap(bitmap);
        } else {
          imageView.setImageBitmap(bitmap);
        }
        bindItemData(item, listener, prepared);
      }

      /**
       * Fills up to four tag views from the list. A missing entry, or a failing lookup such as an
       * index past the end, leaves the name null and hides that view: with two tags, views 1 and 2
       * show and 3 and 4 are GONE.
       */
      private void bindTags(List<String> tags) {
        List<TextView> tagViews = new ArrayList<TextView>() {{
          add(tagView1);
          add(tagView2);
          add(tagView3);
          add(tagView4);
        }};
        for (int i = 0; i < tagViews.size(); i++) {
          String iconName = null;
          try {
            iconName = tags.get(i);
          } catch (Exception ignored) { }
          TextView tagView = tagViews.get(i);

          if(iconName == null) {
            tagView.setVisibility(GONE);
            continue;
          }
          tagView.setVisibility(VISIBLE);
          tagView.setText(iconName);
        }
      }

      /**
       * A null product clears the cell. A product with a loaded bitmap binds straight away, one
       * with an empty image URL gets the placeholder, and otherwise the cell stays hidden while
       * the image loads.
       */
      public void bind(ProductInfo item, OnItemClickListener listener) {
        if(item == null) {
          clearItem();
          return;
        }
        if(item.isBitmapLoaded()) {
          bindItemData(item, listener, true);
          return;
        }

        final String imageUrl = item.getImageUrl();
        if(imageUrl.isEmpty()) {
          bindPlaceholder(item, listener, true);
          return;
        }

        clearItem();

        // The tag records which URL this holder is waiting for, so a late callback from an earlier
        // bind can be recognised.
        itemView.setTag(imageUrl);
        imageLoader.loadProduct(imageUrl, new ImageCacheManager.ImageCallback() {
          @Override public void onLoaded(Bitmap bitmap) {
            // Compares references: the callback continues only if the tag is still this exact
            // String, so a holder rebound to another product is not overwritten.
            if(imageUrl != itemView.getTag()) { return; }
            item.setBitmap(bitmap);
            bindItemData(item, listener, true);
            itemView.startAnimation(fadeInAnimation);
          }

          // On failure the placeholder is shown without being stored on the product, so the
          // product does not keep it as its bitmap.
          @Override public void onError(Exception e) {
            bindPlaceholder(item, listener, false);
            itemView.startAnimation(fadeInAnimation);
          }
        });
      }

    }

    class RecommendPageAdapter extends RecyclerView.Adapter {

      private List<ProductInfo> items = new ArrayList<>();
      private final LayoutInflater inflater;
      private final int itemWidth;

      private RecommendPageAdapter(Context ctx, int itemsPerPage) {
        // Screen width divided by itemsPerPage, less 8.1dp in pixels, truncated to int; for a 1080
        // pixel wide screen and 3 per page, that is 360 minus the margin.
        this.itemWidth = (int) (DisplayUtil.getDisplaySize(ctx).x / itemsPerPage - DisplayUtil.dpToPx(8.1f, ctx));
        this.inflater = LayoutInflater.from(ctx);
      }

      private ProductInfo getItem(int pos) {
        // NO_POSITION yields null, which bind treats as an empty cell.
        if(pos == RecyclerView.NO_POSITION) { return null; }
        return items.get(pos);
      }

      /**
       * An empty list is ignored and keeps the current items; otherwise nulls are dropped and the
       * whole list is replaced and redrawn.
       */
      private void setItems(List<ProductInfo> items) {
        if(items.isEmpty()) { return; }
        List<ProductInfo> _items = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
          ProductInfo item = items.get(i);
          if(item == null) { continue; }
          _items.add(item);
        }

        this.items = _items;
        notifyDataSetChanged();
      }

      public void bindItem(RecommendItemViewHolder holder, int position) {
        holder.bind(getItem(position), listener);
      }


      @Override
      public RecommendItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.recommendItem, parent, false);
        // Overrides the inflated width so that itemsPerPage cells share the screen width.
        view.getLayoutParams().width = itemWidth;
        return new RecommendItemViewHolder(view);
      }

      @Override
      public int getItemCount() {
        return items.size();
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecommendItemViewHolder) holder, position);
      }
    }

  }
}
