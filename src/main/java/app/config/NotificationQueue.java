/*
 * Keeps one shared list of BrandStage items parsed from a JSON array, which callers read through
 * getItems and consume from the front.
 */
package app.config;

import app.product.BrandStage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificationQueue {
    private static NotificationQueue INSTANCE;
    private List items = new ArrayList();

    public static synchronized NotificationQueue getInstance() {
        NotificationQueue notificationQueue;
        synchronized (NotificationQueue.class) {
            if (INSTANCE == null) {
                INSTANCE = new NotificationQueue();
            }
            notificationQueue = INSTANCE;
        }
        return notificationQueue;
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public void removeFirstItem() {
        this.items.remove(0);
    }

    /**
     * Clears the list first, so a reload replaces the items rather than appending to them. Array
     * entries for which BrandStage.parse returns null are skipped.
     */
    public void loadItems(JSONArray array) {
        this.items.clear();
        for (int i = 0; i < array.length(); i++) {
            BrandStage stage = BrandStage.parse(array.optJSONObject(i));
            if (stage != null) {
                this.items.add(stage);
            }
        }
    }
}
