/*
 * Holds the main banner list and click listener for the carousel row; MainBannerViewHolder wraps
 * each banner as a pager page and routes page clicks to onBannerClick.
 */
package app.coordinate;

import app.product.Banner;

import java.util.List;

/***
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class MainBannerItem extends TopItem {

    /**
     * Elements are cast to Banner when bound, so any other element type fails at bind time with
     * ClassCastException.
     */
    private final List banners;
    private final MainBannerListener listener;

    MainBannerItem(List banners,
                   MainBannerListener listener) {
        this.banners = banners;
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.MAIN_BANNER;
    }

    public List getBanners() {
        return banners;
    }

    public MainBannerListener getListener() {
        return listener;
    }

    public interface MainBannerListener {
        /***
         * メインバナーがクリックされました。
         *
         * @param banner バナー情報
         */
        void onBannerClick(Banner banner);
    }
}
