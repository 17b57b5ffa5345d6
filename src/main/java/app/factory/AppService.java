package app.factory;

import android.content.Context;

/**
 * Service built from a context and the GreetingItem it uses.
 */
public final class AppService {
    private final Context context;
    private final GreetingItem item;

    public AppService(Context context, GreetingItem item) {
        this.context = context;
        this.item = item;
    }
}
