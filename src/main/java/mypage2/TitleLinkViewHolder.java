/*
 * Shows a TitleLinkItem's title and makes the whole container, not just the text, send taps to the
 * item's ClickListener.
 */
package mypage2;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ResourceIds;

public class TitleLinkViewHolder extends BaseViewHolder {

    private ConstraintLayout container;
    private TextView titleView;

    TitleLinkViewHolder(View itemView) {
        super(itemView);

        this.container = itemView.findViewById(ResourceIds.linkContainer);
        this.titleView = itemView.findViewById(ResourceIds.titleText);
    }

    @Override
    public void bind(MypageItem item) {
        if (!(item instanceof TitleLinkItem)) {
            return;
        }

        TitleLinkItem linkItem = (TitleLinkItem)item;

        this.titleView.setText(linkItem.getTitle());

        // The listener is attached only for enabled items. Every TitleLinkItem is enabled, so each
        // bind replaces the listener left by the previous row.
        if (linkItem.getEnabled()) {
            TitleLinkItem.ClickListener listener = linkItem.getListener();
            this.container.setOnClickListener((view) -> onClick(listener, view));
        }
    }

    /**
     * A static helper, so the lambda captures only the listener and not the holder or the item.
     */
    private static void onClick(TitleLinkItem.ClickListener listener, View view) {
        listener.onClick();
    }
}
