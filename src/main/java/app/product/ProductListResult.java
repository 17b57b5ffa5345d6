/*
 * Parses a product list response into products, a total count, and brand and category ID lists.
 * Each of the four top-level keys is required: a missing array, or a missing or negative total,
 * makes fromJson return null.
 */
package app.product;

import java.util.ArrayList;
import java.util.List;

import app.common.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品一覧の結果
 */
public class ProductListResult {
    private List products;
    private Integer total;
    private List brandIds;
    private List categoryIds;

    private ProductListResult(
            List products,
            Integer total,
            List brandIds,
            List categoryIds
    ) {
        this.products = products;
        this.total = total;
        this.brandIds = brandIds;
        this.categoryIds = categoryIds;
    }

    /**
     * The argument must not be null, because the first optJSONArray call is made on it directly.
     */
    public static ProductListResult fromJson(JSONObject json) {
        final JSONArray productListSrc = json.optJSONArray("product_list");
        if (productListSrc == null) return null;
        // -1 is the fallback for an absent or non-numeric total, so the check below rejects that
        // case as well as a real negative value.
        int total = json.optInt("total", -1);
        if (total < 0) return null;
        final JSONArray brandIdSrc = json.optJSONArray("brand_id_list");
        if (brandIdSrc == null) return null;
        final JSONArray categorySrc = json.optJSONArray("category_id_list");
        if (categorySrc == null) return null;
        final List products = new ArrayList();
        for (int i = 0; i < productListSrc.length(); i++) {
            Product product = Product.fromJson(productListSrc.optJSONObject(i));
            // Products that Product.fromJson rejects are dropped, so the list can be shorter than
            // the array.
            if (product != null) products.add(product);
        }
        final List brandIds = new ArrayList();
        for (int i = 0; i < brandIdSrc.length(); i++) {
            // Each ID is added exactly as optStringOrNull returns it, with no filtering, so the
            // list keeps the array's length and positions.
            brandIds.add(JsonUtils.optStringOrNull(brandIdSrc, i));
        }
        final List categoryIds = new ArrayList();
        for (int i = 0; i < categorySrc.length(); i++) {
            categoryIds.add(JsonUtils.optStringOrNull(categorySrc, i));
        }
        return new ProductListResult(products, total, brandIds, categoryIds);
    }

    public List getBrandIds() {
        return brandIds;
    }

    public List getCategoryIds() {
        return categoryIds;
    }

    public List getProducts() {
        return products;
    }

    public Integer getTotal() {
        return total;
    }
}
