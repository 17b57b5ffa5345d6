package app.destination;

/**
 * The product list that a web URL stands for.
 */
public class UrlEvent extends LoadEvent {
    private final String title;
    private final String url;

    UrlEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
