/*
 * Holds the sub-banner list and click listener for a horizontally scrolling banner row; the
 * constructor throws NullPointerException for a null list or listener, and SubBannerViewHolder
 * routes each banner click to onItemClick.
 */
package app.coordinate;

import app.product.Banner;

import java.util.List;
import java.util.Objects;

/***
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class SubBannerItem extends TopItem {

    private final List items;
    private final SubBannerListener listener;

    SubBannerItem(List items,
                  SubBannerListener listener) {
        Objects.requireNonNull(items);
        Objects.requireNonNull(listener);
        this.items = items;
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.SUB_BANNER;
    }

    public List getItems() {
        return items;
    }

    public SubBannerListener getListener() {
        return listener;
    }

    public interface SubBannerListener {
        /***
         * サブバナーがクリックされました。
         *
         * @param banner バナー情報
         */
        void onItemClick(Banner banner);
    }
}
