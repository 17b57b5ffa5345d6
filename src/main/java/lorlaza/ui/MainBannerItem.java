/*
 * Row item carrying the banner list for the main banner pager row, stored as passed in.
 */
package lorlaza.ui;

import app.product.Banner;

import java.util.List;

class MainBannerItem extends LorlaZaItem {

    private final List<Banner> banners;

    MainBannerItem(List<Banner> mainBanners) {
        this.banners = mainBanners;
    }

    @Override
    ItemViewType getViewType() {
        return ItemViewType.MAIN_BANNER;
    }

    List<Banner> getBanners() {
        return banners;
    }
}
