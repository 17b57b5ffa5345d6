package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for com.adjust.sdk.AdjustConfig (the Adjust SDK is not served here): holds what the app
 * configures, for Adjust.onCreate to record.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }
}
