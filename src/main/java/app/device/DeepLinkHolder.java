/*
 * Process-wide lazy singleton holding one pending deep link URL and one AuthTarget until they are
 * cleared. Only getInstance is synchronized.
 */
package app.device;

import android.net.Uri;

import app.config.ApiEndpoints;
import app.event.AuthTarget;

public class DeepLinkHolder {
    private static DeepLinkHolder instance;
    private String url = null;
    private AuthTarget target = null;

    public static synchronized DeepLinkHolder getInstance() {
        if (instance == null) {
            instance = new DeepLinkHolder();
        }
        return instance;
    }

    public AuthTarget getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public void clearTarget() {
        target = null;
    }

    public void clearUrl() {
        url = null;
    }

    public void setTarget(AuthTarget target) {
        this.target = target;
    }

    public void setUrl(Uri url) {
        this.url = url.toString().replace("rcapp:/", ApiEndpoints.webUrlForEc);
    }
}
