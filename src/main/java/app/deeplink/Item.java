/*
 * Describes a selectable item with title, subtitle and an App callback.
 */
package app.deeplink;

import app.res.App;

public interface Item {
    String getTitle();
    String getSubtitle();
    boolean isSelected();
    void setCallback(App app);
}
