/*
 * Binds a LinkItem to a link row: the title and subtitle go into two text views, and a tap on the
 * container view calls the item's ClickListener. The holder is reused across items, so each bind
 * call replaces both texts and the click handler.
 */
package app.pushsettings.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ResourceIds;

public class LinkViewHolder extends SettingsViewHolder {
    private LinearLayout container;
    private TextView titleView;
    private TextView subtitleView;

    LinkViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ResourceIds.title);
        container = itemView.findViewById(ResourceIds.linkContainer);
        titleView = itemView.findViewById(ResourceIds.title);
        subtitleView = itemView.findViewById(ResourceIds.subtitle);
    }
    private static void dispatchClick(LinkItem.ClickListener clickListener, View view) {
        clickListener.onClick();
    }

    @Override
    public void bind(SettingsItem item) {
        // An item of another type, or null, leaves the row as it was.
        if(!(item instanceof LinkItem)) return;
        LinkItem linkViewModel = (LinkItem) item;
        String title = linkViewModel.getTitle();
        String subtitle = linkViewModel.getSubtitle();
        LinkItem.ClickListener clickListener = linkViewModel.getClickListener();
        titleView.setText(title);
        // A null subtitle is shown as empty text.
        subtitleView.setText(subtitle!=null?subtitle:"");
        container.setOnClickListener((View view)-> {
            dispatchClick(clickListener, view);
        });
    }
}
