/*
 * Row item holding the ranked product list for the ranking grid row, stored as passed in.
 */
package lorlaza.ui;

import app.product.Product;

import java.util.List;

class RankingItem extends LorlaZaItem {

    private final List<Product> rankings;

    RankingItem(List<Product> rankings) {
        this.rankings = rankings;
    }

    @Override
    ItemViewType getViewType() {
        return ItemViewType.RANKING;
    }

    List<Product> getRankings() {
        return rankings;
    }
}
