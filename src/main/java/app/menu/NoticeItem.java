/*
 * Notice row data taken from a banner entry. It stores the id, title and body and builds two
 * web-store links: the notice list, and a detail page whose query carries the id.
 */
package app.menu;

import java.util.Locale;

import app.config.ApiEndpoints;

class NoticeItem extends MenuItem {
    @Override MenuViewType getViewType() { return MenuViewType.NOTICE; }

    private final String noticeId;
    private final String title;
    private final String body;

    NoticeItem(String noticeId, String title, String body) {
        this.noticeId = noticeId;
        this.title = title;
        this.body = body;
    }

    String getInfoUrl() { return String.format(Locale.US, "%s/info/", ApiEndpoints.urlWebStore); }
    /**
     * noticeId is inserted as-is by %s, so a null id yields the text "null" in the query.
     */
    String getDetailUrl() { return String.format(Locale.US, "%s/info/?pi3=%s", ApiEndpoints.urlWebStore, noticeId); }

    String getTitle() { return title; }
    String getBody() { return body; }
}
