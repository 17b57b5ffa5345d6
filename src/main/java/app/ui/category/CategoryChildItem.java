/*
 * Row model for a child category, or for the "all" row of an expanded parent when allCategory is
 * true; it holds the listener the adapter attaches before binding.
 */
package app.ui.category;

import app.product.Category;

class CategoryChildItem extends ListItem {
    public interface CategoryChildListener {
        void onCategoryClick(Category category);
    }

    private Category category;

    /**
     * True only for the first row inserted under a parent, which stands for the parent category
     * itself.
     */
    private boolean allCategory;

    private CategoryChildListener listener;

    @Override
    ViewType viewType() {
        return ViewType.CATEGORY_CHILD;
    }

    CategoryChildItem( Category category, boolean allCategory ){
        this.category = category;
        this.allCategory = allCategory;
    }

    public Category getCategory() {
        return this.category;
    }

    public CategoryChildListener getListener() {
        return listener;
    }

    public boolean isAllCategory() {
        return this.allCategory;
    }

    public void setListener(CategoryChildListener listener) {
        this.listener = listener;
    }
}
