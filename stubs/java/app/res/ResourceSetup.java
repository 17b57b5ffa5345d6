package app.res;

import android.app.Application;

/**
 * Stand-in for the set-up entry of the tracking SDK (the SDK of app.tracking.IconItem, which is not
 * served here). RunwayChannelApp calls it once at start; it keeps the application so that a test can
 * see that the set-up ran, and sends nothing.
 */
public final class ResourceSetup {

    private static Application application;

    private ResourceSetup() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
