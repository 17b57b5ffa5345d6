/*
 * Binds the header row. Its switch writes changes back to the item and the adapter, and a tap on
 * the container reports a header click. The title comes from the item's resolved name or a default
 * string.
 */
package app.ui.category;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ResourceIds;
import app.config.StringRes;

public class HeaderViewHolder extends BaseViewHolder {
    private TextView titleView;

    private SwitchCompat switchView;

    private ConstraintLayout container;

    HeaderViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById( ResourceIds.categoryHeaderTitle );
        this.switchView = itemView.findViewById( ResourceIds.categoryHeaderSwitch );
        this.container = itemView.findViewById( ResourceIds.categoryHeaderContainer );
    }

    @Override
    public void bind(ListItem item) {
        if (!(item instanceof HeaderItem)) { return; }
        HeaderItem hitem = ( HeaderItem ) item;
        HeaderItem.HeaderListener l = hitem.getListener();
        // The new change listener is attached before setChecked, so if setChecked changes a
        // recycled switch's state the callback reaches this item and adapter, not the previously
        // bound one.
        this.switchView.setOnCheckedChangeListener(( buttonView, isChecked ) -> {
            hitem.setChecked(isChecked);
            l.onCheckedChanged(isChecked);
        });
        this.switchView.setChecked(hitem.isChecked());
        this.container.setOnClickListener(( v -> { l.onHeaderClick(); }));
        String name = hitem.resolveName();
        Context context = itemView.getContext();
        // With no resolved name the default title is shown; otherwise the name fills the format
        // string.
        String text = name == null ? context.getString(StringRes.stringCategoryHeaderDefault) : context.getString(StringRes.stringCategoryHeaderFormat, name);
        this.titleView.setText( text );
    }
}
