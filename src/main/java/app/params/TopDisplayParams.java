package app.params;

import app.common.DateUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of get_top_display. build() asks for the whole top page; atDate() narrows it to one
 * brand or to the favourite brands, and passes the time of the last load so that the reply can say
 * whether anything changed since (needs_update).
 */
public abstract class TopDisplayParams {

    public static Map<String, Object> build() {
        return new LinkedHashMap<>();
    }

    /**
     * A null or empty brand id, and a null date, are left out.
     */
    public static Map<String, Object> atDate(String brandId, boolean favoriteOnly, Date lastUpdate) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (brandId != null && !brandId.isEmpty()) {
            params.put("brand_id", brandId);
        }
        params.put("favorite_only", favoriteOnly ? "1" : "0");
        if (lastUpdate != null) {
            params.put("update_date", DateUtils.formatDefault(lastUpdate));
        }
        return params;
    }
}
