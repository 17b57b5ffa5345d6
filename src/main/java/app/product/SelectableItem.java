/*
 * Selectable option with a fixed id, name and enabled flag, plus a customer profile that starts
 * null and is replaced through setSelectedOption.
 */
package app.product;

import app.customer.CustomerProfileParser;

public class SelectableItem {

    private final String id;
    private final String name;
    private final Boolean enabled;

    /**
     * The only mutable field; it stays null until setSelectedOption is called, and passing null
     * clears it again.
     */
    private CustomerProfileParser.CustomerProfile selectedOption;

    /**
     * コンストラクタ
     * 選択可能な項目を初期化する。
     *
     * @param id      ID
     * @param name    名前
     * @param enabled 有効フラグ
     */
    public SelectableItem(String id, String name, Boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.selectedOption = null;
    }

    public Boolean getEnabled() {
        return this.enabled;
    }

    public CustomerProfileParser.CustomerProfile getSelectedOption() {
        return this.selectedOption;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setSelectedOption(CustomerProfileParser.CustomerProfile profile) {
        this.selectedOption = profile;
    }
}
