/*
 * List entry for the header section, reporting the HEADER_CELL type.
 */
package app.list.cells;

class HeaderCell extends ListCell {

    HeaderCell() {
        super();
    }

    @Override
    CellType getCellType() {
        return CellType.HEADER_CELL;
    }
}
