package app.config;

import app.common.Logger;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every call of the shared OkHttpClient writes its request line, then the status and the
 * time taken, through Logger.debug. Bodies are not read, so nothing is consumed here.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "HTTP";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug(TAG, String.format(Locale.US, "--> %s %s", request.method(), request.url()));

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.debug(TAG, String.format(Locale.US, "<-- failed %s: %s", request.url(), e.getMessage()));
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Logger.debug(TAG, String.format(Locale.US, "<-- %d %s (%dms)", response.code(), request.url(), tookMs));
        return response;
    }
}
