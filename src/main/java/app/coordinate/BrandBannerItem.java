/*
 * Holds the brand banner list and click listener for one row of the top list;
 * BrandBannerViewHolder reads both when it binds, and TopAdapter picks the layout from the
 * BRAND_BANNER view type.
 */
package app.coordinate;

import app.product.Banner;

import java.util.List;

/***
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class BrandBannerItem extends TopItem {

    /**
     * Stored as given with no null check, unlike RankingItem and SubBannerItem.
     */
    private final List brands;
    private final BrandBannerListener listener;

    BrandBannerItem(List brands,
                    BrandBannerListener listener) {
        this.brands = brands;
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.BRAND_BANNER;
    }

    public List getBrands() {
        return brands;
    }

    public BrandBannerListener getListener() {
        return listener;
    }

    public interface BrandBannerListener {
        /***
         * ブランド情報がクリックされました。
         *
         * @param banner バナー情報
         */
        void onBrandClick(Banner banner);
    }
}
