/*
 * Footer row data holding whether its button is enabled; it starts enabled until setEnabled
 * changes it.
 */
package app.list.cells;

class FooterCell extends ListCell {

    private Boolean enabled;

    FooterCell() {
        super();
        this.enabled = true;
    }

    @Override
    CellType getCellType() {
        return CellType.FOOTER_CELL;
    }

    public Boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(Boolean e) {
        this.enabled = e;
    }
}
