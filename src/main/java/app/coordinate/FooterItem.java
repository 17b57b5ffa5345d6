/*
 * List item whose only role is reporting the footer view type.
 */
package app.coordinate;

class FooterItem extends TopItem {
    @Override
    TopItem.ViewType getViewType() {
        return TopItem.ViewType.FOOTER;
    }
}
