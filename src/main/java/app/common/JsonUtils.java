/*
 * Reads a string from JSON, returning null when the key or index is absent or holds JSON null
 * instead of org.json's "" or "null"; other values come back as text, so 5 gives "5".
 */
package app.common;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtils {

    public static String optStringOrNull(JSONObject object, String key) {
        return object.isNull(key)? null: object.optString(key);
    }

    public static String optStringOrNull(JSONArray array, int index) {
        return array.isNull(index) ? null : array.optString(index);
    }
}
