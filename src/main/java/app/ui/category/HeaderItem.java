/*
 * Row model for the list header: the switch state, a catalog key used to build the title, and the
 * listener the adapter attaches.
 */
package app.ui.category;

import com.dranolix.app.msrc.CategoryCatalog;

class HeaderItem extends ListItem {
    public interface HeaderListener {
        void onHeaderClick();

        void onCheckedChanged(boolean checked);
    }

    private final String name;

    private boolean checked;

    private HeaderListener listener;

    HeaderItem(boolean checked, String name) {
        this.name = name;
        // A non-null name forces the switch on, whatever checked was passed.
        this.checked = checked || name != null;
    }

    @Override
    ViewType viewType() {
        return ViewType.HEADER;
    }

    public HeaderListener getListener() {
        return this.listener;
    }

    String resolveName() {
        // Returns the catalog value for the key, or null when no entry exists or its value is
        // empty, letting the holder fall back to its default title.
        CategoryCatalog.MapEntry mentry = CategoryCatalog.getInstance().findMapEntryByKey(this.name);
        if (mentry != null && !mentry.value.isEmpty()) { return mentry.value; }
        return null;
    }

    boolean isChecked() {
        return checked;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }
}
