/*
 * Wraps one page of coordinate posts parsed from the JSON coordinates array, with a flag for
 * whether more pages follow.
 */
package app.snap;

import app.common.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnapPage {

    private final java.util.List snaps;
    private final Boolean hasNext;

    private SnapPage(java.util.List snaps, Boolean hasNext) {
        this.snaps = snaps;
        this.hasNext = hasNext;
    }

    public static SnapPage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONArray snapsJson = json.optJSONArray("coordinates");
        if (snapsJson == null) {
            return null;
        }

        java.util.List snaps = new java.util.ArrayList();
        Snap snap;
        // Entries that Snap.fromJson rejects are dropped, so the list may be shorter than the
        // array.
        for (int i = 0; i < snapsJson.length(); ++i) {
            snap = Snap.fromJson(snapsJson.optJSONObject(i));
            if (snap == null) {
                continue;
            }
            snaps.add(snap);
        }

        String nextCursor = JsonUtils.optStringOrNull(json, "next_cursor");
        // Only presence matters: a non-empty next_cursor gives true and a missing or empty one
        // gives false. The cursor text is not kept on the page.
        Boolean hasNext = nextCursor == null || nextCursor.isEmpty() ? false : true;

        return new SnapPage(snaps, hasNext);
    }

    public java.util.List getSnaps() {
        return snaps;
    }

    public Boolean getHasNext() {
        return hasNext;
    }
}
