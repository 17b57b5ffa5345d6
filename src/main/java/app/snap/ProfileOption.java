/*
 * Parses one profile option: its api_key, display name, input format and the list of valid
 * selections. Member uses getApiKey to decide which of its fields an option fills and reads values
 * back through getFirstSelectionName.
 */
package app.snap;

import app.common.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileOption {

    private final String apiKey;
    private final String name;
    private final Integer inputFormat;
    private final java.util.List selections;

    private ProfileOption(String apiKey, String name, Integer inputFormat, java.util.List selections) {
        this.apiKey = apiKey;
        this.name = name;
        this.inputFormat = inputFormat;
        this.selections = selections;
    }

    static ProfileOption fromJson(JSONObject json) {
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
        // optInt gives 0 when input_format is absent or not numeric, so this is never null.
        Integer inputFormat =  json.optInt("input_format");

        java.util.List selections = new java.util.ArrayList();
        // A missing array, or one whose entries all fail ProfileOptionSelection.fromJson, leaves
        // selections empty rather than rejecting the option.
        JSONArray selectionsJson = json.optJSONArray("profile_option_selections");
        JSONObject selectionJson;
        ProfileOptionSelection selection;
        if (selectionsJson != null) {
            for(int i = 0; i < selectionsJson.length(); ++i) {
                selectionJson = selectionsJson.optJSONObject(i);
                if (selectionJson == null) {
                    continue;
                }
                selection = ProfileOptionSelection.fromJson(selectionJson);
                if (selection == null) {
                    continue;
                }
                selections.add(selection);
            }
        }

        return new ProfileOption(apiKey, name, inputFormat, selections);
    }

    // 返回选项的api_key
    public String getApiKey() {
        return apiKey;
    }

    // 返回第一个选择项的名称，没有选择项时返回空字符串
    public String getFirstSelectionName() {
        // Selections keep array order, so index 0 is the first valid entry. Each stored name was
        // checked to be non-empty, so the result is empty only when the list is.
        return selections.isEmpty() ? "" : ((ProfileOptionSelection) selections.get(0)).getName();
    }

}
