/*
 * Row model for a top-level category tree. It keeps its own expanded flag, so the state survives
 * holder recycling and lets the holder restore the arrow on rebind.
 */
package app.ui.category;

import app.product.CategoryTree;

import java.util.Objects;

class CategoryParentItem extends ListItem {
    public interface CategoryParentListener {
        void onToggle(CategoryTree category, int position, boolean expanded);
    }

    private final CategoryTree category;

    private CategoryParentListener listener;

    /**
     * Starts false; the holder flips it after each accepted toggle.
     */
    private boolean expanded;

    public CategoryParentItem( CategoryTree category ){
        // A null tree fails here with a NullPointerException instead of later at bind.
        Objects.requireNonNull( category );
        this.category = category;
        this.expanded = false;
    }

    @Override
    ViewType viewType() {
        return ViewType.CATEGORY_PRENT;
    }

    public CategoryTree getCategory() {
        return this.category;
    }

    public CategoryParentListener getListener() {
        return this.listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setListener( CategoryParentListener listener ) {
        this.listener = listener;
    }
}
