package app.event;

/**
 * Logs in with a coupon code (click login), then opens the URL.
 */
public class ClickLoginEvent implements AuthTarget {
    private final String url;
    private final String loginId;

    public ClickLoginEvent(String url, String loginId) {
        this.url = url;
        this.loginId = loginId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The coupon code sent to the click login.
     */
    public String getLoginId() {
        return loginId;
    }

    @Override
    public boolean isReadyRequired() {
        return true;
    }
}
