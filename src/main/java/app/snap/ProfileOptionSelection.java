/*
 * Holds one selectable value of a profile option, parsed from JSON. fromJson returns null unless
 * both api_key and name are present and non-empty, so getName never returns null or empty on a
 * built object.
 */
package app.snap;

import app.common.JsonUtils;

import org.json.JSONObject;

public class ProfileOptionSelection {

    private final String apiKey;
    private final String name;

    private ProfileOptionSelection(String apiKey, String name) {
        this.apiKey = apiKey;
        this.name = name;
    }

    static ProfileOptionSelection fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        String apiKey = JsonUtils.optStringOrNull(json, "api_key");
        if (apiKey == null || apiKey.isEmpty()) {
            return null;
        }
        String name = JsonUtils.optStringOrNull(json, "name");
        if (name == null || name.isEmpty()) {
            return null;
        }

        return new ProfileOptionSelection(apiKey, name);
    }

    //返回选择项的名称
    public String getName() {
        return name;
    }
}
