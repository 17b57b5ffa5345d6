/*
 * Plain mutable holder for a title, a subtitle, an enabled flag and an extra object of any type,
 * with only getters and setters.
 */
package app.product;

public class StateHolder {
    private String title;
    private String subtitle;
    /**
     * Boxed, so it stays null until setEnabled is called. Unboxing getEnabled's result before then
     * throws NullPointerException.
     */
    private Boolean enabled;
    private Object extra;

    public Boolean getEnabled() {
        return this.enabled;
    }

    public Object getExtra() {
        return this.extra;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
