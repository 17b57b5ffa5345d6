/*
 * Immutable product row data plus a bitmap slot that starts empty and is later filled with the
 * loaded, width-scaled image, so rebinding the cell reuses it instead of loading again.
 */
package app.list.cells;

import android.graphics.Bitmap;

import app.product.ShopStock;

class ItemCell extends ListCell {

    private final String id;
    private final String code;
    private final String title;
    private final String subtitle;
    private final String color;
    private final String size;
    private final Integer price;
    /**
     * Stock detail whose shop name and address the holder displays; it must not be null when the
     * cell is bound.
     */
    private final ShopStock detail;
    private Bitmap image;

    ItemCell(String id,
             String code,
             String title,
             String subtitle,
             String color,
             String size,
             Integer price,
             ShopStock detail) {
        super();
        this.id = id;
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.size = size;
        this.price = price;
        this.detail = detail;
        this.image = null; // ここではセットしない
    }

    @Override
    CellType getCellType() {
        return CellType.ITEM_CELL;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public String getTitle() {
        return this.title;
    }

    public String getColor() {
        return this.color;
    }

    public String getCode() {
        return this.code;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public ShopStock getDetail() {
        return this.detail;
    }

    public String getSize() {
        return this.size;
    }

    /**
     * Called from the image load callback even after the holder has moved on, so the scaled image
     * stays with this cell.
     */
    public void setImage(Bitmap i) {
        this.image = i;
    }
}
