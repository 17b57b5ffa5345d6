package net.ixdarix;

import java.util.List;

/**
 * Holds the list it is given; ItemList.of is the only way in.
 */
final class ItemListImpl extends ItemList {

    private final List items;

    ItemListImpl(List items) {
        this.items = items;
    }

    @Override
    public List getItems() {
        return items;
    }
}
