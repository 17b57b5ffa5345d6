/*
 * Parses a JSON response into a request id plus the products it lists. Each entry of "items" is an
 * array, and only its first object is handed to Product.parse. The whole result is rejected only
 * for a missing container, an empty id or a non-array "items"; bad entries are skipped instead.
 */
package app.catalog;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemList {
    private final String requestId;
    private final List<Product> items;

    public static ItemList parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        String rqid = JsonUtils.optStringOrNull(object, "rqid");
        if (rqid == null || rqid.isEmpty()) {
            return null;
        }

        JSONArray itemRecords = object.optJSONArray("items");
        if (itemRecords == null) {
            return null;
        }

        // The list may end up empty. Entries that are not arrays or are empty arrays are skipped,
        // and so are products that Product.parse rejects.
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < itemRecords.length(); ++i) {
            JSONArray record = itemRecords.optJSONArray(i);
            if (record == null || record.length() == 0) {
                continue;
            }
            Product product = Product.parse(record.optJSONObject(0));
            if (product != null) {
                products.add(product);
            }
        }

        return new ItemList(rqid, products);
    }

    private ItemList(String requestId, List<Product> items) {
        this.requestId = requestId;
        this.items = items;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Returns the list built in parse itself, not a copy.
     */
    public List<Product> getItems() {
        return items;
    }
}
