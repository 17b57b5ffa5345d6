/*
 * Holds one product search filter. A static factory sets at most one criterion: a height range, a
 * size, a color, or none. getType infers the criterion from which fields are set, and matches
 * compares two filters of the same inferred type by that criterion alone. toQueryMap turns the
 * product id and any height range into request parameters. Fields are assigned only inside the
 * factories, so a filter does not change after creation.
 */
package app.search;

import java.util.HashMap;
import java.util.Map;

public class ProductFilter {

    public enum FilterType {
        NEW_ORDER,
        HEIGHT,
        SIZE,
        COLOR
    }

    private Integer fromHeight;
    private final String productId;
    private Integer toHeight;
    private String size;
    private String color;

    private ProductFilter(String productId) {
        this.productId = productId;
    }

    /**
     * These static accessors are used by the anonymous map in toQueryMap to read this filter's
     * fields.
     */
    static Integer fromHeightOf(ProductFilter filter) {
        return filter.fromHeight;
    }

    static Integer toHeightOf(ProductFilter filter) {
        return filter.toHeight;
    }

    static String productIdOf(ProductFilter filter) {
        return filter.productId;
    }

    public static ProductFilter forColor(String productId, String color) {
        ProductFilter filter = new ProductFilter(productId);
        filter.color = color;
        return filter;
    }

    public static ProductFilter forHeight(String productId, Integer from, Integer to) {
        ProductFilter filter = new ProductFilter(productId);
        filter.fromHeight = from;
        filter.toHeight = to;
        return filter;
    }

    public static ProductFilter forProduct(String productId) {
        return new ProductFilter(productId);
    }

    public static ProductFilter forSize(String productId, String size) {
        ProductFilter filter = new ProductFilter(productId);
        filter.size = size;
        return filter;
    }

    public String getColor() {
        return color;
    }

    /**
     * Builds an anonymous HashMap subclass whose initializer reads the enclosing filter, with
     * paging fixed to the first page of 50. Height parameters are added only when both bounds are
     * set, so forHeight(id, 150, null) yields only product_id, pageno and pagesize. Size and color
     * never reach the map.
     */
    public Map toQueryMap() {
        return new HashMap() {
            {
                put("product_id", ProductFilter.productIdOf(ProductFilter.this));
                put("pageno", "1");
                put("pagesize", "50");
                if (ProductFilter.fromHeightOf(ProductFilter.this) != null && ProductFilter.toHeightOf(ProductFilter.this) != null) {
                    put("from_height", ProductFilter.fromHeightOf(ProductFilter.this).toString());
                    put("to_height", ProductFilter.toHeightOf(ProductFilter.this).toString());
                }
            }
        };
    }

    public String getProductId() {
        return productId;
    }

    public String getSize() {
        return size;
    }

    /**
     * The checks run in this order, so a filter with a complete height range is HEIGHT even if
     * size or color were also set. A single height bound falls through to the later checks.
     */
    public FilterType getType() {
        if (fromHeight != null && toHeight != null) {
            return FilterType.HEIGHT;
        }
        if (size != null) {
            return FilterType.SIZE;
        }
        if (color != null) {
            return FilterType.COLOR;
        }
        return FilterType.NEW_ORDER;
    }

    public Boolean matches(ProductFilter productFilter) {
        FilterType type = getType();
        if (type != productFilter.getType()) {
            return Boolean.FALSE;
        }
        // Ordinals follow the declaration order of FilterType: 1 is HEIGHT, 2 is SIZE and 3 is
        // COLOR. Ordinal 0, NEW_ORDER, matches any other NEW_ORDER filter.
        int ordinal = type.ordinal();
        boolean matched = false;
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    return true;
                }
                String ownColor = color;
                return ownColor != null && ownColor.equals(productFilter.color);
            }
            String ownSize = size;
            return ownSize != null && ownSize.equals(productFilter.size);
        }
        // Heights match only when both bounds are equal. A null bound on this side makes the
        // result false.
        Integer ownFromHeight = fromHeight;
        if (ownFromHeight != null && ownFromHeight.equals(productFilter.fromHeight)) {
            Integer ownToHeight = toHeight;
            if (ownToHeight != null && ownToHeight.equals(productFilter.toHeight)) {
                matched = true;
            }
        }
        return matched;
    }
}
