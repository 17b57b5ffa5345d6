/*
 * Binds a ViewAllItem by making its text view run the item's callback when clicked. Items of any
 * other type are ignored, and any click listener set by an earlier bind stays in place.
 */
package app.coordinate;

import android.view.View;
import android.widget.TextView;

import app.config.ResourceIds;

public class ViewAllHolder extends BaseHolder {

    private TextView actionText;

    ViewAllHolder(View view) {
        super(view);
        actionText = view.findViewById(ResourceIds.viewAllText);
    }

    @Override
    public void bind(TopItem item) {
        if (!(item instanceof ViewAllItem)) {
            return;
        }
        ViewAllItem viewAllItem= (ViewAllItem) item;
        this.actionText.setOnClickListener(it -> performViewAll(viewAllItem, it));
    }

    private static void performViewAll(ViewAllItem item,View view) {
        item.getListener().invoke();
    }
}
