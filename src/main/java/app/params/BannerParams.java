package app.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of get_banner_brand_display and get_banner_rc_display. The id, when given, is the
 * last banner already shown, so the reply continues after it.
 */
public abstract class BannerParams {

    /**
     * favoriteOnly narrows the news to the favourite brands; iid is the brand id. A null id or iid
     * is left out.
     */
    public static Map<String, Object> brandDisplay(Integer id, boolean favoriteOnly, String iid) {
        Map<String, Object> params = rcDisplay(id);
        params.put("favorite_only", favoriteOnly ? "1" : "0");
        if (iid != null) {
            params.put("iid", iid);
        }
        return params;
    }

    public static Map<String, Object> rcDisplay(Integer id) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (id != null) {
            params.put("id", id);
        }
        return params;
    }
}
