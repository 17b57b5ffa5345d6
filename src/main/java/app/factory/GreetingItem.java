package app.factory;

import android.content.Context;

/**
 * Holds the context and the two sources it is built from.
 */
public final class GreetingItem {
    private final Context context;
    private final app.source.Provider listProvider;
    private final app.source.Provider configProvider;

    public GreetingItem(Context context, app.source.Provider listProvider, app.source.Provider configProvider) {
        this.context = context;
        this.listProvider = listProvider;
        this.configProvider = configProvider;
    }
}
