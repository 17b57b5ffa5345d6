/*
 * Model for a toggle row: a title, the settings key it controls, its current on/off state and the
 * callback that changes are reported to. The state is mutable because SwitchViewHolder writes the
 * user's choice back into it.
 */
package app.pushsettings.ui;

public class SwitchItem extends SettingsItem {
    public interface SwitchListener{
        public void onChanged(String key, boolean enabled);
    }
    private final String key;
    private final String title;
    private final SwitchListener listener;

    private boolean enabled;
    SwitchItem(String title,String key,Boolean enabled,SwitchListener listener) {
        super(ViewType.CELL_TITLE_SWITCH);
        this.title = title;
        this.key = key;
        // A missing setting (null) starts as on.
        this.enabled = enabled!=null?enabled:true;
        this.listener = listener;
    }

    public SwitchListener getListener() {
        return listener;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
