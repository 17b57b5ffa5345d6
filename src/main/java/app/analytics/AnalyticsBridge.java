package app.analytics;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.common.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Added to web views as "AnalyticsWebInterface", so pages log their events and user properties to
 * Firebase Analytics through the app.
 */
public class AnalyticsBridge {
    private final FirebaseAnalytics analytics;

    public AnalyticsBridge(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * jsonParams is a JSON object of event parameters; null or malformed JSON logs the event
     * without parameters.
     */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        JSONObject params = null;
        if (jsonParams != null) {
            try {
                params = new JSONObject(jsonParams);
            } catch (JSONException e) {
                params = null;
            }
        }
        analytics.logEvent(name, params != null ? AppUtils.toBundle(params) : null);
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }
}
