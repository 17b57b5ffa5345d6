/*
 * Holds the set of sized URLs for one picture, parsed from a JSON object, plus a bitmap that
 * callers attach after loading. fromJson is the only way to build one, since the constructor is
 * private. It reads the full-size url and eight sized variants and returns null unless every one
 * is present and non-empty, so a built ImageSet never has a missing URL. Snap uses it for its main
 * image and for each sub image.
 */
package app.snap;

import app.common.JsonUtils;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class ImageSet {
    private final String url;
    private final String url1000;
    private final String url500;
    private final String url320;
    private final String url276;
    private final String url215;
    private final String url138;
    private final String url125;
    private final String url70;
    /**
     * Mutable, unlike the URLs; null until setBitmap is called, and getBitmap returns whatever was
     * last set.
     */
    private Bitmap bitmap;

    private ImageSet(String url,
                     String url1000, String url500, String url320,
                     String url276, String url215,
                     String url138, String url125,
                     String url70) {
       this.url = url;
       this.url1000 = url1000;
       this.url500 = url500;
       this.url320 = url320;
       this.url276 = url276;
       this.url215 = url215;
       this.url138 = url138;
       this.url125 = url125;
       this.url70 = url70;
    }

    /**
     * Returns null for a null object. The checks run in key order and stop at the first missing or
     * empty value, so an object lacking only url_70 still yields null.
     */
    static ImageSet fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String url = JsonUtils.optStringOrNull(json, "url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        String url1000 = JsonUtils.optStringOrNull(json, "url_1000");
        if (url1000 == null || url1000.isEmpty()) {
            return null;
        }
        String url500 = JsonUtils.optStringOrNull(json, "url_500");
        if (url500 == null || url500.isEmpty()) {
            return null;
        }
        String url320 = JsonUtils.optStringOrNull(json, "url_320");
        if (url320 == null || url320.isEmpty()) {
            return null;
        }
        String url276 = JsonUtils.optStringOrNull(json, "url_276");
        if (url276 == null || url276.isEmpty()) {
            return null;
        }
        String url215 = JsonUtils.optStringOrNull(json, "url_215");
        if (url215 == null || url215.isEmpty()) {
            return null;
        }
        String url138 = JsonUtils.optStringOrNull(json, "url_138");
        if (url138 == null || url138.isEmpty()) {
            return null;
        }
        String url125 = JsonUtils.optStringOrNull(json, "url_125");
        if (url125 == null || url125.isEmpty()) {
            return null;
        }
        String url70 = JsonUtils.optStringOrNull(json, "url_70");
        if (url70 == null || url70.isEmpty()) {
            return null;
        }

        return new ImageSet(url, url1000, url500, url320, url276, url215, url138, url125, url70);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    public String getUrl() {
        return url;
    }
    public String getUrl1000() {
        return url1000;
    }
    public String getUrl320() {
        return url320;
    }
    public String getUrl500() {
        return url500;
    }

    /**
     * Overwrites any previous bitmap; passing null clears it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
