/*
 * Parses the get_top_display reply into the six lists the outlet top shows: category trees,
 * favourite brand ids, main and sub banners, ranking products and new-arrival products. fromJson
 * is the only way to build one. It rejects a reply without category_list and fills each other list
 * through small loops that skip entries which fail to parse. The instance is a read-only holder
 * whose getters hand back the very lists built here.
 */
package app.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * アウトレットトップ（get_top_display）の表示データ。
 * BrandHomeData と同じキーから、カテゴリ・お気に入りブランド・メイン/サブバナー・ランキング・新着を読み込む。
 */
public class BrandList {

    /**
     * Element types follow fromJson: String brand ids, CategoryTree for categories, Banner for
     * both banner lists and Product for rankings and new arrivals.
     */
    private final List brands;
    private final List categories;
    private final List mainBanners;
    private final List subBanners;
    private final List rankings;
    private final List newArrivals;

    private BrandList(List brands, List categories, List mainBanners, List subBanners, List rankings, List newArrivals) {
        this.brands = brands;
        this.categories = categories;
        this.mainBanners = mainBanners;
        this.subBanners = subBanners;
        this.rankings = rankings;
        this.newArrivals = newArrivals;
    }

    /**
     * Returns null when there is no response object or it has no category_list, which the outlet
     * top needs for its category tab. Every list is parsed here and is never null: an absent
     * section gives an empty list, and entries that do not parse are skipped.
     */
    public static BrandList fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray categoryArray = json.optJSONArray("category_list");
        if (categoryArray == null) {
            return null;
        }

        List categories = new ArrayList();
        // A non-object entry, or one that CategoryTree.parse rejects, is dropped, so a
        // category_list made only of bad entries still gives a BrandList with an empty category
        // list.
        for (int i = 0; i < categoryArray.length(); i++) {
            JSONObject obj = categoryArray.optJSONObject(i);
            CategoryTree categoryTree = obj == null ? null : CategoryTree.parse(obj);
            if (categoryTree != null) {
                categories.add(categoryTree);
            }
        }

        // favbrand_list: only entries with a non-empty brand_id are kept.
        List brands = new ArrayList();
        JSONArray brandArray = json.optJSONArray("favbrand_list");
        if (brandArray != null) {
            for (int i = 0; i < brandArray.length(); i++) {
                JSONObject obj = brandArray.optJSONObject(i);
                // Only the brand_id string is kept, so the list holds bare ids in reply order.
                String id = obj == null ? null : JsonUtils.optStringOrNull(obj, "brand_id");
                if (id != null && !id.isEmpty()) {
                    brands.add(id);
                }
            }
        }

        return new BrandList(
                brands,
                categories,
                parseBanners(json.optJSONArray("main_banner_list")),
                parseBanners(json.optJSONArray("sub_banner_list")),
                parseProducts(json.optJSONArray("ranking")),
                parseProducts(json.optJSONArray("new_arrival")));
    }

    private static List parseBanners(JSONArray array) {
        List list = new ArrayList();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Each entry gets its own new, empty HashMap as Banner.parse's second argument, so
            // nothing passed there is shared between banners.
            Banner banner = Banner.parse(array.optJSONObject(i), new HashMap());
            if (banner != null) {
                list.add(banner);
            }
        }
        return list;
    }

    private static List parseProducts(JSONArray array) {
        List list = new ArrayList();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Entries for which Product.fromJson returns null are left out, so an index in the
            // result can differ from the same item's index in the array.
            Product product = Product.fromJson(array.optJSONObject(i));
            if (product != null) {
                list.add(product);
            }
        }
        return list;
    }

    /**
     * お気に入りブランドIDのリスト
     */
    public List getBrands() {
        // The same list instance is returned on each call, so adding to it changes what every
        // later caller sees.
        return brands;
    }

    public List getCategories() {
        return categories;
    }

    public List getMainBanners() {
        return mainBanners;
    }

    public List getSubBanners() {
        return subBanners;
    }

    public List getRankings() {
        return rankings;
    }

    public List getNewArrivals() {
        return newArrivals;
    }
}
