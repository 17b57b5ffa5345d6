/*
 * Holds the avatar URLs of one member in six sizes, parsed from JSON, plus two bitmaps that
 * callers set after loading. fromJson returns null unless url, url_640, url_200, url_120, url_80
 * and url_32 are all present and non-empty. Member and Snap both reject their whole object when
 * that happens.
 */
package app.snap;

import app.common.JsonUtils;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class MemberImage {
    private final String url;
    private final String url640;
    private final String url200;
    private final String url120;
    private final String url80;
    private final String url32;
    /**
     * Mutable slots for loaded images, null until set; the thumbnail and the full bitmap are
     * stored separately, so both can be held at once.
     */
    private Bitmap thumbnailBitmap;
    private Bitmap bitmap;

    private MemberImage(String url, String url640, String url200, String url120, String url80, String url32) {
        this.url = url;
        this.url640 = url640;
        this.url200 = url200;
        this.url120 = url120;
        this.url80 = url80;
        this.url32 = url32;
    }

    /**
     * Checks run in key order and return null at the first missing or empty URL; a null object
     * also yields null.
     */
    static MemberImage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String url = JsonUtils.optStringOrNull(json, "url");
        if (url == null || url.isEmpty()) {
            return null;
        }
        String url640 = JsonUtils.optStringOrNull(json, "url_640");
        if (url640 == null || url640.isEmpty()) {
            return null;
        }
        String url200 = JsonUtils.optStringOrNull(json, "url_200");
        if (url200 == null || url200.isEmpty()) {
            return null;
        }
        String url120 = JsonUtils.optStringOrNull(json, "url_120");
        if (url120 == null || url120.isEmpty()) {
            return null;
        }
        String url80 = JsonUtils.optStringOrNull(json, "url_80");
        if (url80 == null || url80.isEmpty()) {
            return null;
        }
        String url32 = JsonUtils.optStringOrNull(json, "url_32");
        if (url32 == null || url32.isEmpty()) {
            return null;
        }

        return new MemberImage(url, url640, url200, url120, url80, url32);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    public String getUrl() {
        return url;
    }
    /**
     * The 80 px avatar, for the small icons next to a coordinate.
     */
    public String getThumbnailUrl() {
        return url80;
    }
    public String getUrl120() {
        return url120;
    }
    public String getUrl200() {
        return url200;
    }
    public String getUrl640() {
        return url640;
    }

    /**
     * Writes only thumbnailBitmap; bitmap and getBitmap are unaffected.
     */
    public void setThumbnailBitmap(Bitmap bitmap) {
        this.thumbnailBitmap = bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
