/*
 * Shows the main banners in a paging view with a circle indicator. On bind the banners are wrapped
 * as pager items, an offscreen page limit is picked from their count, and a new pager adapter
 * given that limit is set before the indicator is attached to the pager. Banner taps come back
 * through handleBannerClick and go to the listener.
 */
package lorlaza.ui;

import android.view.View;

import com.dranolix.app.msrc.widget.LoopingViewPagerCircleIndicator;
import com.dranolix.app.msrc.widget.TopMainBannerViewPager;

import app.banner.MainBannerPagerAdapter;
import app.banner.MainBannerPagerItem;
import app.config.ResourceIds;
import app.product.Banner;

import java.util.ArrayList;
import java.util.List;

class MainBannerViewHolder extends LorlaZaViewHolder {

    interface Listener {
        void onBannerClick(Banner banner);
    }

    private final Listener listener;
    private TopMainBannerViewPager viewPager;
    private LoopingViewPagerCircleIndicator indicator;

    MainBannerViewHolder(View view, Listener listener) {
        super(view);
        this.listener = listener;
        viewPager = view.findViewById(ResourceIds.mainBannerPager);
        indicator = view.findViewById(ResourceIds.bannerIndicator);
    }

    /**
     * Unwraps the pager item so the listener receives the Banner itself.
     */
    private void handleBannerClick(MainBannerPagerItem mainBannerItem) {
        listener.onBannerClick(mainBannerItem.getBanner());
    }

    @Override
    void bind(LorlaZaItem anyItem) {
        if (!(anyItem instanceof MainBannerItem)) return;
        MainBannerItem item = (MainBannerItem) anyItem;

        final List<Banner> banners = item.getBanners();
        final List<MainBannerPagerItem> bannerItems = new ArrayList<>();
        for (Banner b : banners) {
            bannerItems.add(new MainBannerPagerItem(b));
        }

        // More banners keep more pages alive: under 7 gives 1, 7 or 8 gives 2, 9 or 10 gives 3,
        // and 11 or more gives 4. Example: 8 banners give a limit of 2.
        int limit = 1;
        int size = bannerItems.size();
        if (size >= 11) {
            limit = 4;
        } else if (size >= 9) {
            limit = 3;
        } else if (size >= 7) {
            limit = 2;
        }

        viewPager.setOffscreenPageLimit(limit);
        final MainBannerPagerAdapter adapter
                = new MainBannerPagerAdapter(bannerItems, limit, this::handleBannerClick);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }
}
