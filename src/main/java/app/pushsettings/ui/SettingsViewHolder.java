/*
 * Base for the settings row holders; the adapter calls bind with the row at each position, which
 * is null for NO_POSITION.
 */
package app.pushsettings.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract ViewHolder for settings item
 */
public abstract class SettingsViewHolder extends RecyclerView.ViewHolder{
    SettingsViewHolder(View itemView) {
        super(itemView);
    }
    public abstract void bind(SettingsItem item);
}
