/*
 * Base model for switch rows: fixed text, a changeable checked flag and a listener for changes.
 */
package mypage2;

public abstract class ToggleItem extends MypageItem {

    private final String text;
    /**
     * Written by SwitchViewHolder on each flip and, for preview rows, by the adapter from
     * preferences, then read on bind.
     */
    private boolean checked;
    private final ToggleListener listener;

    ToggleItem(String text, boolean checked, ToggleListener listener) {
        this.text = text;
        this.checked = checked;
        this.listener = listener;
    }

    public interface ToggleListener {
        void onChanged(boolean checked);
    }

    public ToggleListener getListener() {
        return listener;
    }

    public String getText() {
        return this.text;
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
