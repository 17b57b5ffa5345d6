/*
 * Holds the data for one tappable settings row (a title, a subtitle and the callback to run on
 * tap), tagged with the CELL_TITLE_LINK view type so that the adapter inflates a LinkViewHolder
 * for it.
 */
package app.pushsettings.ui;

public class LinkItem extends SettingsItem {
    public interface ClickListener {
        public void onClick();
    }
    private final String title;
    private final String subtitle;
    private final ClickListener clickListener;
    LinkItem(String title, String subtitle,ClickListener clickListener) {
        super(ViewType.CELL_TITLE_LINK);
        this.title = title;
        this.subtitle = subtitle;
        this.clickListener = clickListener;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public ClickListener getClickListener() {
        return clickListener;
    }
    public String getTitle() {
        return title;
    }
}
