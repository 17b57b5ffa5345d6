/*
 * Binds a MainBannerItem to a looping banner pager and its circle indicator. Each bind wraps every
 * banner in a pager item, sizes the offscreen page limit from the banner count, installs a new
 * adapter whose page clicks go to the item's listener, and then attaches the indicator to the
 * pager.
 */
package app.coordinate;

import app.banner.MainBannerPagerAdapter;
import app.banner.MainBannerPagerItem;

import android.view.View;

import com.dranolix.app.msrc.widget.LoopingViewPagerCircleIndicator;
import com.dranolix.app.msrc.widget.TopMainBannerViewPager;

import app.config.ResourceIds;
import app.product.Banner;

import java.util.ArrayList;
import java.util.List;

public class MainBannerViewHolder extends BaseHolder {

    private LoopingViewPagerCircleIndicator indicator;
    private TopMainBannerViewPager pager;

    MainBannerViewHolder(View itemView) {
        super(itemView);

        pager = itemView.findViewById(ResourceIds.mainBannerPager);
        indicator = itemView.findViewById(ResourceIds.mainBannerIndicator);
    }

    @Override
    public void bind(TopItem item) {
        if (!(item instanceof MainBannerItem)) return;

        MainBannerItem mainBannerItem = (MainBannerItem) item;
        final MainBannerItem.MainBannerListener listener = mainBannerItem.getListener();
        final List banners = mainBannerItem.getBanners();

        final List items = new ArrayList();
        for (Object object : banners) {
            Banner banner = (Banner) object;
            items.add(new MainBannerPagerItem(banner));
        }

        int offscreenPageLimit;
        int itemSize = items.size();
        // Steps up by one for every two banners from seven on: 0 to 6 banners give 1, 7 or 8 give
        // 2, 9 or 10 give 3, and 11 or more give 4; for example 8 banners give 2, and the same
        // value is also passed to the adapter.
        if (itemSize >= 11) {
            offscreenPageLimit = 4;
        } else if (itemSize >= 9) {
            offscreenPageLimit = 3;
        } else if (itemSize >= 7) {
            offscreenPageLimit = 2;
        } else {
            offscreenPageLimit = 1;
        }
        pager.setOffscreenPageLimit(offscreenPageLimit);

        final MainBannerPagerAdapter adapter = new MainBannerPagerAdapter(items,
                offscreenPageLimit,
                page -> listener.onBannerClick(page.getBanner()));
        pager.setAdapter(adapter);

        // Runs after setAdapter, so the indicator is attached to the pager that already holds the
        // new adapter.
        indicator.setViewPager(pager);
    }
}
