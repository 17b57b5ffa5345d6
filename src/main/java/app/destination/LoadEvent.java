package app.destination;

import app.product.Banner;
import app.product.PageLink;

import java.util.Map;

/**
 * What a product list shows: MainActivity.showProductList hands it to
 * ProductListFragment.loadDestination, which loads it by its kind.
 */
public abstract class LoadEvent {

    /**
     * A list for the given request params (filters, category, sort ...), titled title.
     */
    public static LoadEvent fromMap(Map params, String title) {
        return new CategoryEvent(params, title);
    }

    /**
     * A campaign list of a banner or a page link; link may be null, and its values win over the
     * banner's.
     */
    public static LoadEvent fromBanner(Banner banner, PageLink link, Map params) {
        return new CampaignEvent(banner, link, params);
    }

    /**
     * The list that a web URL stands for.
     */
    public static LoadEvent fromUrl(String url, String title) {
        return new UrlEvent(title, url);
    }

    /**
     * The products of a notice.
     */
    public static LoadEvent ofNoticeBrand(String noticeId, String title) {
        return new NoticeEvent(noticeId, title);
    }
}
