package app.product;

/**
 * Row type of the toggle list. ToggleItemAdapter numbers its view types by this class; it builds
 * views only for StateHolder rows.
 */
public class ListItem {
}
