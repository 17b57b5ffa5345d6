/*
 * add and remove both return the same one-entry map with brand_id set to the given id, as a fresh
 * LinkedHashMap on each call; a null id is stored as is.
 */
package app.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of add_user_favbrand / remove_user_favbrand: the one brand concerned.
 */
public abstract class FavoriteBrandParams {

    public static Map<String, Object> add(String brandId) {
        return brand(brandId);
    }

    public static Map<String, Object> remove(String brandId) {
        return brand(brandId);
    }

    private static Map<String, Object> brand(String brandId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("brand_id", brandId);
        return params;
    }
}
