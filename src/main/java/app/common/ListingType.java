/*
 * Fixed set of product listing kinds, each carrying a slug, a sort key, an upper-case heading, a
 * heading for the favorites variant and a Japanese display name, which is empty for four of them.
 */
package app.common;

public enum ListingType {
    NEW_ARRIVAL("newarrival", "recommend_rank_desc", "NEW ARRIVAL", "FAVORITE NEW ARRIVAL", "新着アイテム"),
    RE_ARRIVAL("rearrival", "recommend_rank_desc", "RE ARRIVAL", "FAVORITE RE ARRIVAL", ""),
    PRE_ORDER("preorder", "recommend_rank_desc", "PRE ORDER", "FAVORITE PRE ORDER", ""),
    SALE("sale", "sales_count_daily_desc", "SALE ITEM", "FAVORITE SALE ITEM", ""),
    REVIEW("review", "review_high_rating_desc", "REVIEW", "FAVORITE REVIEW", ""),
    RANKING("ranking", "sales_count_daily_desc", "RANKING", "FAVORITE RANKING", "ランキング");

    private final String slug;
    private final String sortKey;
    private final String label;
    private final String favoriteLabel;
    private final String displayName;

    /**
     * Arguments follow the field order: slug, sort key, heading, favorites heading, display name.
     */
    ListingType(String slug, String sort, String label, String favorite, String display) {
        this.slug = slug;
        this.sortKey = sort;
        this.label = label;
        this.favoriteLabel = favorite;
        this.displayName = display;
    }


    /**
     * Returns "" rather than null for RE_ARRIVAL, PRE_ORDER, SALE and REVIEW.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    public String getSlug() {
        return this.slug;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    /**
     * true picks the favorites heading, so SALE gives "FAVORITE SALE ITEM", while false gives
     * "SALE ITEM".
     */
    public String getLabel(boolean related) {
        return related ? this.favoriteLabel : this.label;
    }
}
