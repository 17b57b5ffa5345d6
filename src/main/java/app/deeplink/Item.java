package app.deeplink;

import callback.Callback;

public interface Item {
    String getTitle();
    String getSubtitle();
    boolean isSelected();
    /**
     * The callback is supplied from outside the item.
     */
    void setCallback(Callback callback);
}
