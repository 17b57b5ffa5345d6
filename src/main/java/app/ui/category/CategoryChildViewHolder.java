/*
 * Shows a child category row and forwards a tap anywhere on it to the item's listener with that
 * row's category.
 */
package app.ui.category;

import app.config.ResourceIds;
import app.product.Category;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class CategoryChildViewHolder extends BaseViewHolder {
    private TextView titleView;

    CategoryChildViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(ResourceIds.categoryChildTitle);
    }

    private static void dispatchClick(CategoryChildItem.CategoryChildListener l, Category category, View view){
        l.onCategoryClick( category );
    }

    @Override
    public void bind(ListItem item) {
        if (!(item instanceof CategoryChildItem)) { return; }

        CategoryChildItem ccitem = (CategoryChildItem) item;

        Category category = ccitem.getCategory();
        String name = category.getName();
        CategoryChildItem.CategoryChildListener l = ccitem.getListener();
        // The "all" row puts the name into a fixed prefix template; Locale.US keeps formatting
        // independent of the device locale.
        if(ccitem.isAllCategory()){
            this.titleView.setText(String.format( Locale.US, "すべての%s", name ));
        } else {
            this.titleView.setText(name);
        }
        // Listener and category are captured at bind time, so a recycled holder reports the item
        // it last bound.
        itemView.setOnClickListener(view -> dispatchClick(l, category, view));

    }
}
