/*
 * Wraps the ranking snap list so it appears as one ranking cell in the adapter's list.
 */
package app.coordinate.list;

import java.util.List;

public class RankingItem extends ListItem {
    private final List ranking;
    RankingItem(List ranking) {this.ranking = ranking;}
    @Override
    ViewType getViewType() {return ViewType.COORDINATE_RANKING_CELL;}
    public List getRanking() {return this.ranking;}
}
