package app.product;

import org.json.JSONObject;

import app.common.JsonUtils;

/**
 * One entry of the home information_list, shown as the notice row of the side menu. The id
 * builds the notice page URL, the title and body fill the row.
 */
public class BannerEntry {
    private final String id;
    private final String title;
    private final String body;

    private BannerEntry(String id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    /**
     * Returns null for a non-object entry and for an entry without an id, so the caller drops it.
     */
    public static BannerEntry parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        // information_id
        String id = JsonUtils.optStringOrNull(json, "information_id");
        if (id == null || id.isEmpty()) {
            return null;
        }
        // title / body
        String title = JsonUtils.optStringOrNull(json, "title");
        String body = JsonUtils.optStringOrNull(json, "body");
        return new BannerEntry(id, title, body);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
