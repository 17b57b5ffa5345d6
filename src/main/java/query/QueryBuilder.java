package query;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the filter map of a product listing, with the keys the other listings of the home screen
 * use.
 */
public abstract class QueryBuilder {

    /**
     * The category listing of the home screen: "favorite" only when the favourites-only filter is
     * on, the brand as the first entry of brands, and the category. Null values are left out.
     */
    public static Map<String, String> buildCategoryFilters(boolean favorite, String brandId, String categoryId) {
        Map<String, String> filters = new HashMap<>();
        if (favorite) {
            filters.put("favorite", Boolean.toString(true));
        }
        if (brandId != null) {
            filters.put("brands[0]", brandId);
        }
        if (categoryId != null) {
            filters.put("category", categoryId);
        }
        return filters;
    }
}
