/*
 * Wraps one Product as a list row of the CONTENT view type, so the adapter binds it with a
 * ContentViewHolder.
 */
package app.home.list;

import app.product.Product;

/**
 * 商品情報を表すアイテム
 */
public class ContentItem extends ListItem {
    private final Product content;

    public ContentItem(Product content) {
        this.content = content;
    }

    @Override
    ListItemType getViewType() {
        return ListItemType.CONTENT;
    }

    public Product getContent() {
        return content;
    }
}
