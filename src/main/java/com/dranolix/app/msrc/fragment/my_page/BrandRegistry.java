/*
 * Holds the brand rows as static shared state, with one BrandItem per brand code kept both in a
 * list for display order and in a map for lookup by code. Both hold the same objects, so a checked
 * flag set through either one is seen in both, and it lasts across screens.
 */
package com.dranolix.app.msrc.fragment.my_page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry is filled once when the class loads, from the brand display names of
 * app.config.BrandRegistry, in their iteration order.
 */
public abstract class BrandRegistry {
    static final List<BrandItem> items = new ArrayList<>();
    static final Map<String, BrandItem> itemsByKey = new HashMap<>();

    static {
        for (Map.Entry<String, String> stringStringEntry : app.config.BrandRegistry.getInstance().getCodeToDisplayName().entrySet()) {
            register(createItem(stringStringEntry.getKey(), stringStringEntry.getValue()));
        }
    }

    /**
     * Keys come from a map's entries, so each is unique and the list and map always stay the same
     * size.
     */
    private static void register(BrandItem item) {
        items.add(item);
        itemsByKey.put(item.key, item);
    }

    private static BrandItem createItem(String key, String label) {
        return new BrandItem(key, label);
    }

    public static class BrandItem {
        public final String key;
        public final String label;
        /**
         * The only mutable field, set by BrandFragment when its view is created and by
         * BrandAdapter's request callbacks.
         */
        public boolean checked;

        public BrandItem(String key, String label) {
            this.key = key;
            this.label = label;
            this.checked = false;
        }

        public String getLabel() {
            return label;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
