/*
 * Holds the notice id and title of a notice product list. LoadEvent.ofNoticeBrand creates it.
 */
package app.destination;

/**
 * The products of a notice.
 */
public class NoticeEvent extends LoadEvent {
    private final String noticeId;
    private final String title;

    NoticeEvent(String noticeId, String title) {
        this.noticeId = noticeId;
        this.title = title;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }
}
