/*
 * Holds the text of a plain section heading row, shown through the SECTION_HEADER_TITLE layout.
 */
package app.pushsettings.ui;

public class SectionTitleItem extends SettingsItem{
    private final String title;
    SectionTitleItem(String title) {
        super(ViewType.SECTION_HEADER_TITLE);
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
}
