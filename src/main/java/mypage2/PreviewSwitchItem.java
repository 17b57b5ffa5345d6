/*
 * Switch row for preview mode. It reports PREVIEW_SWITCH, so the adapter re-reads its checked
 * state from preferences.
 */
package mypage2;

public class PreviewSwitchItem extends ToggleItem {

    PreviewSwitchItem(String text, boolean checked, ToggleListener listener) {
        super(text, checked, listener);
    }

    @Override
    ViewType getViewType() {
        return ViewType.PREVIEW_SWITCH;
    }
}
