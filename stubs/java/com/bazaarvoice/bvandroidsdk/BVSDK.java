package com.bazaarvoice.bvandroidsdk;

import android.app.Application;

/**
 * Stand-in for com.bazaarvoice.bvandroidsdk.BVSDK (the Bazaarvoice SDK is not served here): the
 * SDK singleton, built once by the Application. Its review service is the one named by the system
 * property "bvsdk.url" (else the environment variable BVSDK_URL); the stub servers set the property
 * to their review service. With neither set, every call fails with a ConversationsException.
 */
public final class BVSDK {

    private static BVSDK instance;

    private final Application application;
    private final BazaarEnvironment environment;

    private BVSDK(Application application, BazaarEnvironment environment) {
        this.application = application;
        this.environment = environment;
    }

    public static Builder builder(Application application, BazaarEnvironment environment) {
        return new Builder(application, environment);
    }

    /** Like the SDK's, this throws until the builder has built the instance. */
    public static synchronized BVSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BVSDK has not been initialized; call BVSDK.builder(..).build() first");
        }
        return instance;
    }

    public BazaarEnvironment getBazaarEnvironment() {
        return environment;
    }

    Application getApplication() {
        return application;
    }

    /** The base URL of the review service, without a trailing slash, or "" when none is set. */
    String getServiceUrl() {
        String url = System.getProperty("bvsdk.url");
        if (url == null || url.isEmpty()) {
            url = System.getenv("BVSDK_URL");
        }
        if (url == null) {
            return "";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static final class Builder {
        private final Application application;
        private final BazaarEnvironment environment;

        Builder(Application application, BazaarEnvironment environment) {
            this.application = application;
            this.environment = environment;
        }

        public BVSDK build() {
            synchronized (BVSDK.class) {
                instance = new BVSDK(application, environment);
                return instance;
            }
        }
    }
}
