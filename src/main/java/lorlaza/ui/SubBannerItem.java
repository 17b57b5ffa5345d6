/*
 * Row item holding the sub banner list for the horizontal banner row, stored as passed in.
 */
package lorlaza.ui;

import app.product.Banner;

import java.util.List;

class SubBannerItem extends LorlaZaItem {
    private final List<Banner> subBanners;

    SubBannerItem(List<Banner> subBanners) {
        this.subBanners = subBanners;
    }

    @Override
    ItemViewType getViewType() {
        return ItemViewType.SUB_BANNER;
    }

    List<Banner> getSubBanners() {
        return subBanners;
    }
}
