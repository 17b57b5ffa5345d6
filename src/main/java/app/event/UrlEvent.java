package app.event;

/**
 * Opens a URL inside the app: the page it links to is looked up with get_banner_path_info.
 */
public class UrlEvent implements AuthTarget {
    private final String url;
    private final boolean readyRequired;

    /**
     * The URL waits for login.
     */
    public UrlEvent(String url) {
        this(url, true);
    }

    public UrlEvent(String url, boolean readyRequired) {
        this.url = url;
        this.readyRequired = readyRequired;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isReadyRequired() {
        return readyRequired;
    }
}
