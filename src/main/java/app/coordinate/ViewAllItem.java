/*
 * List item carrying a no-argument callback that ViewAllHolder runs when its text is clicked.
 */
package app.coordinate;

public class ViewAllItem extends TopItem {
    private final Callback listener;

    public ViewAllItem(Callback onClick) {
        this.listener = onClick;
    }

    @Override
    ViewType getViewType() {
        return ViewType.VIEW_ALL;
    }

    public Callback getListener() {
        return listener;
    }

    public interface Callback {
        void invoke();
    }
}
