/*
 * List entry for the about section, reporting the ABOUT_CELL type.
 */
package app.list.cells;

class AboutCell extends ListCell {
    AboutCell() {
        super();
    }

    @Override
    CellType getCellType() {
        return CellType.ABOUT_CELL;
    }
}
