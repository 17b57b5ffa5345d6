/*
 * Holds the tab titles and the selected index, which starts at 0; setSelectedIndex accepts any
 * value unchecked.
 */
package app.home.list;

import java.util.List;

class TabBarItem extends ListItem {
    private int selectedIndex;
    /**
     * Raw List; TabBarViewHolder casts each element to CharSequence when binding.
     */
    private final List items;

    TabBarItem(List items) {
        this.selectedIndex = 0;
        this.items = items;
    }

    @Override
    ListItem.ListItemType getViewType() {
        return ListItem.ListItemType.TABBAR;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public List getItems() {
        return this.items;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
