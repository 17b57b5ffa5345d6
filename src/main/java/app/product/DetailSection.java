/*
 * Turns one JSON entry into a titled tab whose request parameters are a base parameter map plus
 * the entry's line number.
 */
package app.product;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.common.JsonUtils;

import org.json.JSONObject;

public class DetailSection {
    private final String lineNo;
    private final String title;
    private Map params;
    private boolean enabled;

    private DetailSection(String lineNo, String title, Map params) {
        this.lineNo = lineNo;
        this.title = title;
        this.params = params;
        this.enabled = true;
    }

    public static DetailSection create(JSONObject json, Map base) {
        if (json == null) return null;
        String lineNo = JsonUtils.optStringOrNull(json, "cmd_detail_line_no");
        if (TextUtils.isEmpty(lineNo)) return null;

        String title = JsonUtils.optStringOrNull(json, "tab_title");
        // With no tab title, a label is built from the line number, so line number "2" gives
        // "セット2".
        if (TextUtils.isEmpty(title))
            title = String.format(Locale.US, "セット%s", lineNo);
        // The base map is copied, so the caller's map is left unchanged, and base must not be
        // null. The line number is put after the copy, so it replaces any value base already had
        // for that key.
        Map map = new HashMap(base) {{
            put("cmd_detail_line_no", lineNo);
        }};
        return new DetailSection(lineNo, title, map);
    }

    public Map getParams() {
        return params;
    }

    public String getTitle() {
        return title;
    }
}
