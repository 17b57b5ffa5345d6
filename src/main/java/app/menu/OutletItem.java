/*
 * Outlet row with no data of its own; it only selects the OUTLET view type.
 */
package app.menu;

class OutletItem extends MenuItem {
    @Override MenuViewType getViewType() { return MenuViewType.OUTLET; }
}
