package app.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;

public final class ChainInterceptor implements Interceptor {

    public static final ChainInterceptor INSTANCE = new ChainInterceptor();

    private ChainInterceptor() {}

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // okhttp's connect step: it assumes every chain passed in is a RealInterceptorChain (any
        // other implementation throws ClassCastException), opens the exchange and proceeds through
        // a copy of the chain in which only the exchange is replaced. That copy's defaults are
        // Kotlin-only members, so the step runs through okhttp's own ConnectInterceptor.
        return ConnectInterceptor.INSTANCE.intercept(chain);
    }
}
