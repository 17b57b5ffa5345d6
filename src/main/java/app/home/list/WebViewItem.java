/*
 * List row data that holds the URL CouponWebViewHolder loads and reports the WEBVIEW view type.
 */
package app.home.list;

public class WebViewItem extends ListItem {
    private String url;

    WebViewItem(String url) {
        this.url = url;
    }

    @Override
    ListItem.ListItemType getViewType() {
        return ListItem.ListItemType.WEBVIEW;
    }

    public String getUrl() {
        return this.url;
    }
}
