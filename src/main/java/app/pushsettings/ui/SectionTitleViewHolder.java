/*
 * Shows a SectionTitleItem's title in the heading row's text view; bind ignores items of any other
 * type, including null.
 */
package app.pushsettings.ui;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

public class SectionTitleViewHolder extends SettingsViewHolder {
    private final TextView titleView;
    SectionTitleViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ResourceIds.title);
    }

    @Override
    public void bind(SettingsItem item) {
        if(!(item instanceof SectionTitleItem))return;
        SectionTitleItem sectionTitleViewModel = (SectionTitleItem)item;
        titleView.setText(sectionTitleViewModel.getTitle());
    }
}
