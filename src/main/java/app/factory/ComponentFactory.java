/*
 * Builds a new GreetingItem on every get() call from three injected providers. One provider yields
 * the Context; the other two yield app.source.Provider objects passed straight to the GreetingItem
 * constructor. create and createComponent are static shortcuts for the constructor calls.
 */
package app.factory;

import android.content.Context;

public final class ComponentFactory implements app.inject.Factory {
    private final app.provider.Provider contextProvider;
    private final app.provider.Provider listProvider;
    private final app.provider.Provider configProvider;

    public ComponentFactory(app.provider.Provider contextProvider, app.provider.Provider listProvider, app.provider.Provider configProvider) {
        this.contextProvider = contextProvider;
        this.listProvider = listProvider;
        this.configProvider = configProvider;
    }

    public static ComponentFactory create(app.provider.Provider contextProvider, app.provider.Provider listProvider, app.provider.Provider configProvider) {
        return new ComponentFactory(contextProvider, listProvider, configProvider);
    }

    public static GreetingItem createComponent(Context context, app.source.Provider listProvider, app.source.Provider configProvider) {
        return new GreetingItem(context, listProvider, configProvider);
    }

    /**
     * Reads each provider anew on every call and casts the results, so a provider yielding the
     * wrong type throws ClassCastException here.
     */
    @Override
    public GreetingItem get() {
        return createComponent((Context) this.contextProvider.get(), (app.source.Provider) this.listProvider.get(), (app.source.Provider) this.configProvider.get());
    }
}
