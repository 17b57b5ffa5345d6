/*
 * Binds a ToggleItem to a title and a switch. When the user flips the switch, the item is updated
 * and then its listener is called.
 */
package mypage2;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.config.ResourceIds;

public class SwitchViewHolder extends BaseViewHolder {

    private SwitchCompat switchView;
    private TextView titleView;

    SwitchViewHolder(View itemView) {
        super(itemView);

        this.titleView = itemView.findViewById(ResourceIds.titleText);
        this.switchView = itemView.findViewById(ResourceIds.switchButton);
    }

    /**
     * The item is updated before the listener is called, so a later rebind from the same item
     * shows the new state.
     */
    private static void onToggle(ToggleItem item, ToggleItem.ToggleListener listener, CompoundButton button, boolean checked) {
        item.setChecked(checked);
        listener.onChanged(checked);
    }

    @Override
    public void bind(MypageItem item) {
        if (!(item instanceof ToggleItem)) {
            return;
        }

        ToggleItem toggleItem = (ToggleItem) item;
        ToggleItem.ToggleListener listener = toggleItem.getListener();

        this.titleView.setText(toggleItem.getText());

        // The old listener is removed first. Otherwise setChecked on a recycled row would fire the
        // previous item's listener with a state the user never chose.
        this.switchView.setOnCheckedChangeListener(null);
        this.switchView.setChecked(toggleItem.getChecked());
        this.switchView.setOnCheckedChangeListener((button, checked) -> onToggle(toggleItem, listener, button, checked));
    }
}
