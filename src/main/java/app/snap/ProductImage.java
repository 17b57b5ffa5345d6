/*
 * Holds the URLs of one product picture in four sizes, parsed from JSON; fromJson returns null
 * unless url, url_500, url_215 and url_125 are all present and non-empty.
 */
package app.snap;

import app.common.JsonUtils;

import org.json.JSONObject;

public class ProductImage {
    // 同一张图片不同尺寸的URL
    private final String url;
    private final String url500;
    private final String url215;
    private final String url125;

    private ProductImage(String url, String url500, String url215, String url125) {
        this.url = url;
        this.url500 = url500;
        this.url215 = url215;
        this.url125 = url125;
    }

    /**
     * A null result here makes ProductItem.fromJson reject the whole item, and Snap then skips
     * that coordinate item.
     */
    static ProductImage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String url = JsonUtils.optStringOrNull(json, "url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        String url500 = JsonUtils.optStringOrNull(json, "url_500");
        if (url500 == null || url500.isEmpty()) {
            return null;
        }
        String url215 = JsonUtils.optStringOrNull(json, "url_215");
        if (url215 == null || url215.isEmpty()) {
            return null;
        }
        String url125 = JsonUtils.optStringOrNull(json, "url_125");
        if (url125 == null || url125.isEmpty()) {
            return null;
        }

        return new ProductImage(url, url500, url215, url125);
    }



}
