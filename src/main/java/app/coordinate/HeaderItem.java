/*
 * Immutable title and subtitle pair for a section header row; HeaderViewHolder copies both into
 * its text views and the row uses the HEADER view type.
 */
package app.coordinate;

/**
 * TOPレイアウト生成のためのヘルパークラスです。
 */
public class HeaderItem extends TopItem {

    private final String title;
    private final String subtitle;

    public HeaderItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    ViewType getViewType() {
        return ViewType.HEADER;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
