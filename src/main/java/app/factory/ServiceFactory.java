/*
 * Builds a new AppService on each get() call from a Context provider and a second provider whose
 * value becomes the service's GreetingItem.
 */
package app.factory;

import android.content.Context;

public final class ServiceFactory implements app.inject.Factory {
    private final app.provider.Provider contextProvider;
    private final app.provider.Provider dataProvider;

    public ServiceFactory(app.provider.Provider contextProvider, app.provider.Provider dataProvider) {
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
    }

    public static ServiceFactory create(app.provider.Provider contextProvider, app.provider.Provider dataProvider) {
        return new ServiceFactory(contextProvider, dataProvider);
    }

    /**
     * The item is cast to GreetingItem, so any other value throws ClassCastException.
     */
    public static AppService createService(Context context, Object item) {
        return new AppService(context, (GreetingItem) item);
    }

    @Override
    public AppService get() {
        return createService((Context) this.contextProvider.get(), this.dataProvider.get());
    }
}
