/*
 * Holds the request params and title of a product list. LoadEvent.fromMap creates it.
 */
package app.destination;

import java.util.Map;

/**
 * A product list for request params.
 */
public class CategoryEvent extends LoadEvent {
    /**
     * Raw Map, passed on unchanged.
     */
    private final Map params;
    private final String title;

    CategoryEvent(Map params, String title) {
        this.params = params;
        this.title = title;
    }

    public Map getParams() {
        return params;
    }

    public String getTitle() {
        return title;
    }
}
