/*
 * Customer row data: fields may start from an InfoCard and are completed once from a parsed
 * customer profile by load, after which loaded reads true and the holder can show them directly.
 */
package app.list.cells;

import app.customer.CustomerProfileParser;
import app.product.InfoCard;

import java.util.Locale;

class CustomerCell extends ListCell {

    private String line1;
    private String line2;
    String name;
    private String extra;
    private String code;
    // false: まだ読み込んでいない
    // true: 読み込んだ
    Boolean loaded;

    CustomerCell(InfoCard info) {
        super();

        // A null card leaves line1, line2 and code null, so load fills all three.
        if (info != null) {
            this.line1 = info.getCaption();
            this.line2 = info.getTitle();
            this.code = info.getText();
        }

        this.loaded = false;
    }

    @Override
    CellType getCellType() {
        return CellType.CUSTOMER_CELL;
    }

    public Boolean getLoaded() {
        return this.loaded;
    }

    public String getLine1() {
        return this.line1;
    }

    public String getLine2() {
        return this.line2;
    }

    public String getName() {
        return this.name;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Only fields that are still null are filled, so values from the InfoCard win; for example,
     * family name Yamada and given name Taro give line1 "Yamada Taro". extra is always taken from
     * the email, and later calls return at once.
     */
    public void load(CustomerProfileParser.CustomerProfile p) {
        if (this.loaded) {
            return;
        }

        CustomerProfileParser.Address a = p.getAddress();

        if (line1 == null) {
            this.line1 = String.format(Locale.US,"%s %s", p.getFamilyName(), p.getGivenName());
        }

        if (line2 == null) {
            this.line2 = String.format(Locale.US,"%s %s", p.getFamilyNameKana(), p.getGivenNameKana());
        }

        if (code == null) {
            this.code = a != null ? a.getTel() : "";
        }

        this.extra = p.getEmail();
        this.loaded = true;
    }

    public void setName(String n) {
        this.name = n;
    }
}
