/*
 * Read-only row that pairs a title with a detail string, such as the version name the adapter
 * supplies. It has no listener.
 */
package mypage2;

public class TitleDetailItem extends MypageItem {

    private final boolean enabled;
    private final String title;
    private final String detail;
    TitleDetailItem(String title, String detail) {
        this.title = title;
        this.detail = detail;
        this.enabled = false;
    }

    @Override
    ViewType getViewType() {
        return ViewType.TITLE_DETAIL;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }
}
