/*
 * Splits a product list into fixed-size pages and shows each page in a slow-scrolling ViewPager as
 * a three-column grid of product cards. setStaffs builds the StaffRowPage list and installs
 * RecommendPagerAdapter, which inflates one RecyclerView per page backed by RecommendGridAdapter.
 * Each card first asks ImageCacheManager for the product image. Only when that load succeeds or
 * fails are the text fields, click handler and fade-in animation applied, so a card stays without
 * text until its image callback fires. Page selections and card taps both go out through the one
 * RecommendListener passed to setStaffs.
 */
package com.dranolix.app.msrc.widget.recommend;

import app.image.ImageCacheManager;
import app.image.SlowScrollViewPager;
import app.catalog.Product;
import config.R;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class RecommendStaffViewPager extends SlowScrollViewPager {

    /**
     * Receives the index of the newly selected page from the pager, and the product of a tapped
     * card.
     */
    public interface RecommendListener {
        void onPageChanged(Integer page);
        void onStaffClick(Product staff);
    }

    /**
     * One page's worth of products; index holds the page's position in the list as it was being
     * built.
     */
    private static class StaffRowPage {
        private final Integer index;
        private final List<Product> staffs;
        StaffRowPage(Integer index, List<Product> staffs) {
            this.index = index;
            this.staffs = staffs;
        }
        public List<Product> getStaffs() {
            return staffs;
        }
    }

    private static class RecommendPagerAdapter extends PagerAdapter {
        private static class RecommendGridAdapter extends RecyclerView.Adapter {
            private final List<Product> staffs;
            private final RecommendListener listener;
            RecommendGridAdapter(List<Product> staffs, RecommendListener listener) {
                this.staffs = staffs;
                this.listener = listener;
            }
            @NonNull
            @Override
            public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecommendViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_row_recommend, parent, false));
            }
            /**
             * Delegates to the holder, which only starts the image load; the row's text is filled
             * in later from the image callback.
             */
            public void bindItem(RecommendViewHolder holder, int position) {
                RecommendViewHolder.bindPhoto(holder, staffs.get(position), listener);
            }
            @Override
            public int getItemCount() {
                return staffs.size();
            }
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                bindItem((RecommendViewHolder) viewHolder, position);
            }
        }
        private static class RecommendViewHolder extends RecyclerView.ViewHolder {
            final ImageView photoView;
            final TextView nameView;
            final TextView secondaryView;
            final TextView tertiaryView;
            final Animation enterAnimation;

            private RecommendViewHolder(View row) {
                super(row);
                // Loaded once per holder and reused on every bind of that row.
                enterAnimation = AnimationUtils.loadAnimation(row.getContext(), R.anim.fade_in);
                photoView = row.findViewById(R.id.photo);
                nameView = row.findViewById(R.id.name);
                secondaryView = row.findViewById(R.id.name2);
                tertiaryView = row.findViewById(R.id.name3);
            }

            /**
             * Static entry points used by the adapter and the image callback; each forwards to the
             * matching instance method.
             */
            static void bindPhoto(RecommendViewHolder holder, Product staff, RecommendListener listener) {
                holder.loadPhoto(staff, listener);
            }
            static void showStaff(RecommendViewHolder holder, Product staff, RecommendListener listener) {
                holder.bindStaffView(staff, listener);
            }
            private void loadPhoto(Product staff, RecommendListener listener) {
                String imageUrl = staff.getImageUrl();
                // The tag holds the URL last requested for this view, so binding the same product
                // again skips a second load and leaves the row as it is.
                if (imageUrl.equals(photoView.getTag())) {
                    return;
                }
                // Set before the request so that the callbacks can check whether the view still
                // belongs to this URL when they run.
                photoView.setTag(imageUrl);
                ImageCacheManager.getInstance().loadCoordinate(imageUrl, new ImageCacheManager.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The card may have been rebound to another product meanwhile.
                        if (!imageUrl.equals(photoView.getTag())) return;
                        photoView.setImageBitmap(bitmap);
                        showStaff(RecommendViewHolder.this, staff, listener);
                    }
                    @Override
                    public void onError(Exception ex) {
                        if (!imageUrl.equals(photoView.getTag())) return;
                        // On a failed load the bundled placeholder image is shown instead, and the
                        // row is still filled in and made clickable.
                        Bitmap resource = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.staff_no_image);
                        photoView.setImageBitmap(resource);
                        showStaff(RecommendViewHolder.this, staff, listener);
                    }
                });
            }
            private static void dispatchClick(RecommendListener listener, Product staff, View itemView) {
                listener.onStaffClick(staff);
            }
            private void bindStaffView(Product staff, RecommendListener listener) {
                nameView.setText(staff.getCatalogName());
                secondaryView.setText(staff.getTitle());
                tertiaryView.setText(staff.getPriceLabel());
                // The click listener is replaced on every bind, so a recycled card reports the
                // product it currently shows.
                itemView.setOnClickListener(v -> dispatchClick(listener, staff, v));
                // Plays the fade-in each time a card finishes binding, including after the row has
                // been recycled.
                itemView.startAnimation(enterAnimation);
            }
        }
        private final List<StaffRowPage> pages;
        private final RecommendListener listener;

        RecommendPagerAdapter(List<StaffRowPage> pages, RecommendListener listener) {
            this.pages = pages;
            this.listener = listener;
        }
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            // Inflated with attachToRoot false and added by hand, so the same view can be returned
            // as the page key that isViewFromObject compares against.
            View view = LayoutInflater.from(context).inflate(R.layout.list_recommend3, container, false);
            container.addView(view);
            RecyclerView recyclerView = view.findViewById(R.id.rec_recycler_view);
            // Three columns per page, so with a rowSize of 3 each page is a single row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(new RecommendGridAdapter(pages.get(position).getStaffs(), listener));
            return view;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes exactly the view that instantiateItem returned for this position.
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            return pages.size();
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }
    }

    public RecommendStaffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing on an empty list, leaving any earlier adapter in place; rowSize must be
     * non-null because it is unboxed in the size comparison.
     */
    public void setStaffs(List<Product> staffs, Integer rowSize, RecommendListener listener) {
        if (staffs.isEmpty()) {
            return;
        }

        List<StaffRowPage> pages = new ArrayList<>();
        List<Product> rowStaffs = new ArrayList<>();
        for (Product staff : staffs) {
            // Null entries are skipped and do not count toward a page, so 5 entries with one null
            // and rowSize 2 give two pages of 2.
            if (staff == null) {
                continue;
            }
            rowStaffs.add(staff);
            if (rowStaffs.size() < rowSize) {
                continue;
            }
            // A copy is stored because rowStaffs is cleared and reused for the next page.
            pages.add(new StaffRowPage(pages.size(), new ArrayList<>(rowStaffs)));
            rowStaffs.clear();
        }
        // Adds the leftover partial page: 7 products with rowSize 3 give pages of 3, 3 and 1. With
        // a rowSize of 0 or less, every product gets its own page, because the size check never
        // holds.
        if (!rowStaffs.isEmpty()) {
            pages.add(new StaffRowPage(pages.size(), new ArrayList<>(rowStaffs)));
        }

        RecommendPagerAdapter adapter = new RecommendPagerAdapter(pages, listener);
        setAdapter(adapter);
        // Only page selection is forwarded; scroll progress and scroll-state changes are ignored.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                listener.onPageChanged(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
