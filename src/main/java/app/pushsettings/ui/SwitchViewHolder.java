/*
 * Binds a SwitchItem to a row with a title and a SwitchCompat. When the user toggles the switch,
 * the new state is written into the item first, and then the item's key and the state are reported
 * to its listener.
 */
package app.pushsettings.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.config.ResourceIds;

public class SwitchViewHolder extends SettingsViewHolder {
    private TextView titleView;
    private SwitchCompat switchView;
    SwitchViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ResourceIds.title);
        switchView = itemView.findViewById(ResourceIds.settingSwitch);
    }
    private static void dispatchCheckedChange(SwitchItem vm, SwitchItem.SwitchListener switchListener,  CompoundButton compoundButton, boolean isChecked) {
        vm.setEnabled(isChecked);
        switchListener.onChanged(vm.getKey(),isChecked);
    }
    @Override
    public void bind(SettingsItem item) {
        if(!(item instanceof SwitchItem))return;
        SwitchItem switchViewModel = (SwitchItem) item;
        SwitchItem.SwitchListener switchChangeListener = switchViewModel.getListener();
        titleView.setText(switchViewModel.getTitle());
        // The old listener is cleared before setChecked; otherwise setting the new item's state on
        // a recycled view would fire the previous item's listener with that value.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(switchViewModel.isEnabled());
        switchView.setOnCheckedChangeListener((CompoundButton btn,boolean isChecked)-> {
            dispatchCheckedChange(switchViewModel,switchChangeListener,btn,isChecked);
        });
    }
}
