package app.destination;

import app.product.Banner;
import app.product.PageLink;

import java.util.Map;

/**
 * A campaign product list: one group per campaign section of the banner or page link.
 */
public class CampaignEvent extends LoadEvent {
    private final Banner banner;
    private final PageLink pageLink;
    private final Map params;

    CampaignEvent(Banner banner, PageLink pageLink, Map params) {
        this.banner = banner;
        this.pageLink = pageLink;
        this.params = params;
    }

    public Banner getBanner() {
        return banner;
    }

    public PageLink getPageLink() {
        return pageLink;
    }

    public Map getParams() {
        return params;
    }
}
