/*
 * Holds ranked products and the product click listener for the ranking row, rejecting null for
 * either in the constructor with NullPointerException; RankingViewHolder shows it as a grid.
 */
package app.coordinate;

import java.util.List;
import java.util.Objects;

/***
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class RankingItem extends TopItem {

    private final List items;
    private final ProductItem.ProductListener listener;

    RankingItem(List items, ProductItem.ProductListener listener) {
        Objects.requireNonNull(items);
        Objects.requireNonNull(listener);
        this.items = items;
        this.listener = listener;
    }

    @Override
    ViewType getViewType() {
        return ViewType.RANKING;
    }

    public ProductItem.ProductListener getListener() {
        return listener;
    }

    public List getItems() {
        return items;
    }
}
